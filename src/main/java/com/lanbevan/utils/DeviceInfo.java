package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

// Join later: com.qihoo.gamecenter.sdk.common.util.AppInfo.getImei/getImsi read the same.
public class DeviceInfo {

    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = ApkUtils.getPackageInfo(context, pkg);
        return info != null ? info.versionCode : -1;
    }

    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
