package com.qihoo.gamecenter.sdk.pay.modules;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/**
 * The handler of function 2091 in the SDK's container. The first commit says nothing of what it
 * launches: it answers the caller with an empty result and closes.
 */
public class PayAction extends EmptyPageHandler {
}
