package com.pribetra.plugin.api;

import android.app.Activity;

/**
 * Stand-in for the Pribetra WeChat pay plugin (a billing service, not rebuilt). It takes the
 * payment ("deal code,agent id,inner code,30") and never pays; its result would come back
 * outside the call.
 */
public class HPlugin {
    /** The params of the last payment. */
    public static String lastParams;

    public static void pay(Activity activity, String params) {
        lastParams = params;
    }
}
