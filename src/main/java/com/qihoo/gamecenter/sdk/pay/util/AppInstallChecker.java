package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Intent, install and result helpers of the pay screens. */
public class AppInstallChecker {
    public static boolean hasExtra(Intent intent, String name) {
        return intent != null && intent.hasExtra(name);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        return AppInfo.isAppInstalled(context, pkgName);
    }

    /** The result a pay screen left by the user hands back: error code -1 and its function code. */
    public static String makeCallbackResult(int functionCode) {
        try {
            return new JSONObject().put("error_code", -1).put("function_code", functionCode).toString();
        } catch (JSONException e) {
            return "{\"error_code\":-1}";
        }
    }

    /** Opens the coupon page of the SDK's container activity with the coupon in the intent. */
    public static void showCoupon(Activity activity, Intent intent) {
        Intent coupon = new Intent(intent);
        coupon.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        activity.startActivity(coupon);
    }
}
