package com.qihoo.gamecenter.sdk.login.plugin.modules;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/** The screen of function code 259. The first commit says nothing of what it shows: it answers the caller with an empty result and closes. */
public class Code259Action extends EmptyPageHandler {
}
