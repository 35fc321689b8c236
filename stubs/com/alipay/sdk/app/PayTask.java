package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (a billing service, not rebuilt). It answers unpaid: the
 * user left the payment (resultStatus 6001). Only a test may set {@link #result} to a paid answer.
 */
public class PayTask {
    /** The answer of every pay call. */
    public static String result = "resultStatus={6001};memo={cancelled};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean showLoading) {
        return result;
    }
}
