package com.qihoo.gamecenter.sdk.support.gift;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/** The gift page (function 2074): no behaviour in the first commit. */
public class GiftHandler extends EmptyPageHandler {
}
