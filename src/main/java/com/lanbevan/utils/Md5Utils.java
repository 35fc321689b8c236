package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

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
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
