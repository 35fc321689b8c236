package com.qihoo.gamecenter.sdk.support.activitycontrol;

/** The web page's back action (function 2059): no behaviour in the first commit. */
public class WebPageBackAction extends EmptyPageHandler {
}
