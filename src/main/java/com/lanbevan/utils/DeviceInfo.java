package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

public class DeviceInfo {

    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = ApkUtils.getPackageInfo(context, pkg);
        return info != null ? info.versionCode : -1;
    }

    public static String getImei(Context context) {
        return AppInfo.getImei(context);
    }

    public static String getImsi(Context context) {
        return AppInfo.getImsi(context);
    }
}
