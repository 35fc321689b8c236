/*
 * Builds a query-string report about one package and the device, and sends it from a background
 * thread. The show, reportSllgx and reportInstallStart methods each pass their own sdkaction text
 * to report, which starts a ReportThread with the context, package and that text. buildUrl joins
 * the base address from getBaseUrl, the parameters from buildParams and the extra text after an
 * ampersand.
 */
package com.lanbevan.utils.appstore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DeviceInfo;
import com.lanbevan.utils.Logger;
import com.lanbevan.utils.Md5Utils;
import com.lanbevan.utils.ProcessUtils;

public class AppStoreHelper {
    private static String getBaseUrl() {
        if (Logger.isDebug()) {
        }
        // A value in the mmm.server system property replaces the default host; the path is
        // appended directly, so a value ending in a slash gives a double slash.
        String server = System.getProperty("mmm.server");
        if (server != null) {
            return server + "/appstore/info.htm?";
        }
        return "https://s.360.cn/appstore/info.htm?";
    }

    public static void show(Context context, String pkg, String qZInfo) {
        // qZInfo is concatenated without encoding, so an ampersand inside it starts a new
        // parameter.
        report(context, pkg, "sdkaction=show&qz=" + qZInfo);
    }

    public static void reportSllgx(Context context, String pkg) {
        report(context, pkg, "sdkaction=sllgx");
    }

    public static void reportInstallStart(Context context, String pkg) {
        report(context, pkg, "sdkaction=installstart");
    }

    public static void report(Context context, String pkg, String qZInfo) {
        // A new thread is started on every call, and this method returns without waiting for it.
        new ReportThread(context, pkg, qZInfo).start();
    }

    public static String buildUrl(Context context, String pkg, String qZInfo) {
        String url = getBaseUrl();
        StringBuilder sb = new StringBuilder(url);

        String params = buildParams(context, pkg);
        sb.append(params);

        // 如果有qz参数，在后面拼qz
        if (!TextUtils.isEmpty(qZInfo)) {
            sb.append("&" + qZInfo);
        }

        url = sb.toString();

        return url;

    }

    /**
     * Nothing is URL-encoded here, and a null String from a helper is appended as the text "null".
     */
    public static String buildParams(Context context, String pkg) {
        StringBuilder sb = new StringBuilder();

        sb.append("package=");
        sb.append(pkg);

        int version_code = DeviceInfo.getVersionCode(context, pkg);
        sb.append("&apkversion=");
        sb.append(version_code);

        sb.append("&apk_version=");
        sb.append(version_code);

        int ver = Build.VERSION.SDK_INT;

        sb.append("&os=");
        sb.append(ver);

        String md5 = Md5Utils.getApkMd5(context, pkg);
        sb.append("&md5=");
        sb.append(md5);

        sb.append("&m=");
        String imei = DeviceInfo.getImei(context);
        sb.append(imei);

        sb.append("&m2=");
        String imsi = DeviceInfo.getImsi(context);
        sb.append(imsi);

        sb.append("&sdk_version=");
        sb.append("5.0.15_gs");

        sb.append("&src=");
        sb.append("shouyou");

        // zs is 0 when the app-store package is missing, 1 when it is installed but the daemon
        // process is not running, and 2 when both are present.
        boolean has_appstore = ApkUtils.isInstalled(AppContext.getContext(), "com.qihoo.appstore");
        if (has_appstore) {
            ApkUtils.getVersionCode("com.qihoo.appstore");
            // If no package info is found, version stays empty and the output holds "&v=&zs=".
            String version = "";
            PackageInfo pInfo = ApkUtils.getPackageInfo2(context, "com.qihoo.appstore");
            if (pInfo != null) {
                version = pInfo.versionName;
            }

            sb.append("&v=");
            sb.append(version);

            if (!ProcessUtils.isProcessRunning("com.qihoo.daemon")) {
                sb.append("&zs=");
                sb.append(1);
            } else {
                sb.append("&zs=");
                sb.append(2);
            }
        } else {
            sb.append("&zs=");
            sb.append(0);
        }

        String ret = sb.toString();

        return ret;
    }

}
