package com.fentenix.alpha.sdk.main;

import android.app.Activity;

import com.fentenix.alpha.interfaces.callback.IPayResultCallback;

/**
 * Stand-in for the outside FenteNix (iPay) payment SDK (a billing service, not rebuilt). Every
 * payment answers unpaid: cancelled (code 2). Only a test may set {@link #resultCode} to 0 (paid).
 */
public class FenteNix {
    public static int resultCode = 2;
    /** The app id of the last init, and the params of the last payment. */
    public static String appId;
    public static String lastParams;

    public static void init(Activity activity, String appId, String privateKey) {
        FenteNix.appId = appId;
    }

    public static void startPay(Activity activity, String params, int waresId, IPayResultCallback callback) {
        lastParams = params;
        callback.onPayResult(resultCode, "", resultCode == 0 ? "paid" : "cancelled");
    }
}
