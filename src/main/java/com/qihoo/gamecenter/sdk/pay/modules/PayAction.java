package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/**
 * The handler of function 2091 in the SDK's container. The first commit says nothing of what it
 * launches, so it has no behaviour here.
 */
public class PayAction implements ModuleHandlers.LaunchHandler {
    @Override
    public void run(ActivityHost host, Intent intent) {
    }
}
