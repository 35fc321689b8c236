package com.ij.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device identifiers that ad requests and tracking macros carry; each is "" when the device
 * withholds it.
 */
public final class DeviceInfo {

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Android ID. */
    public static String getSerialNumber(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().getLanguage();
    }

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The "RuntimeInfo" block of an ad request. */
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("sdkInt", Build.VERSION.SDK_INT);
        json.put("packageName", context.getPackageName());
        json.put("mac", getWifiMacAddress(context));
        return json;
    }
}
