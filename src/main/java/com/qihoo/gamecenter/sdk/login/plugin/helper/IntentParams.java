/*
 * Resolves the request parameters for the login plugin. Each getter tries an intent extra first,
 * then an app-level or device-level fallback, and returns the literal "default" when both are
 * empty. getChannel and getMid are aliases that add no logic.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public class IntentParams {
    /**
     * A null intent skips the extra. TextUtils.isEmpty treats null and "" alike, so an empty
     * "app_key" extra also falls through to AppInfo.
     */
    public static String getAppKey(Context context, Intent intent) {
        String appKey = null;
        if (intent != null) {
            appKey = intent.getStringExtra("app_key");
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AppInfo.getAppKey(context);
        }
        if (TextUtils.isEmpty(appKey)) {
            return "default";
        }
        return appKey;
    }

    /**
     * Unlike the other getters it takes no context, because its fallback comes from CryptoUtils.
     */
    public static String getInsdkVersion(Intent intent) {
        String sdkVer = null;
        if (intent != null) {
            sdkVer = intent.getStringExtra("insdk_version");
        }
        if (TextUtils.isEmpty(sdkVer)) {
            sdkVer = CryptoUtils.getInsdkVersion();
        }
        if (TextUtils.isEmpty(sdkVer)) {
            return "default";
        }
        return sdkVer;
    }

    public static String getAppChannel(Context context, Intent intent) {
        String appChannel = null;
        if (intent != null) {
            appChannel = intent.getStringExtra("app_channel");
        }
        if (TextUtils.isEmpty(appChannel)) {
            appChannel = AppInfo.getChannel(context);
        }
        if (TextUtils.isEmpty(appChannel)) {
            return "default";
        }
        return appChannel;
    }

    public static String getAppImei(Context context, Intent intent) {
        String mid = null;
        if (intent != null) {
            mid = intent.getStringExtra("app_imei");
        }
        // The device lookup is skipped when context is null, so a null context with no extra
        // yields "default".
        if (TextUtils.isEmpty(mid) && context != null) {
            mid = CryptoUtils.getImei(context);
        }
        if (TextUtils.isEmpty(mid)) {
            return "default";
        }
        return mid;
    }

    public static String getChannel(Context context, Intent intent) {
        return getAppChannel(context, intent);
    }

    public static String getMid(Context context, Intent intent) {
        return getAppImei(context, intent);
    }

    /** The caller's login extra ("login_extra"), if any. */
    public static String getLoginExtra(Intent intent) {
        // Unlike the getters above, this returns null rather than "default" when the intent or the
        // extra is missing.
        return intent == null ? null : intent.getStringExtra("login_extra");
    }
}
