package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;

import java.io.File;

public class Md5Utils {

    public static boolean checkMd5(File file, String md5) {
        return md5 != null && md5.equalsIgnoreCase(getFileMd5(file));
    }

    /** MD5 of an installed package's APK, or "" if it can't be read. */
    public static String getApkMd5(Context context, String pkg) {
        PackageInfo info = ApkUtils.getPackageInfo(context, pkg);
        if (info == null || info.applicationInfo == null || info.applicationInfo.sourceDir == null) {
            return "";
        }
        String md5 = getFileMd5(new File(info.applicationInfo.sourceDir));
        return md5 != null ? md5 : "";
    }

    private static String getFileMd5(File file) {
        return HashUtil.md5File(file);
    }
}
