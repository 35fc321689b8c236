package com.lanbevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbevan.utils.log.InstallLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils {



    static String TAG = "ApkUtils";

    /**
     * Same as installForResult with request code 0.
     */
    public static boolean install(final Context context, final String apkFilePath) {

        return installForResult(context, apkFilePath, 0);
    }

    public static boolean installForResult(final Context context, final String apkFilePath, int requestCode) {

        Logger.d(TAG, "install " + apkFilePath);
        InstallLogger.log("INSTALL: apkFilePath = " + apkFilePath);

        // Failure paths log distinct codes: 10012 here, 10015 for an unparsable file, and 10016
        // for each failed launch.
        if (!FileUtils.exists(apkFilePath)) {
            InstallLogger.log("INSTALL: apkFilePath pathFileExist = false");
            InstallLogger.logError(10012);
            return false;
        }

        File apkFile = new File(apkFilePath);
        String privatePath = PathHelper.getBasePath(context);
        // Only files under the app's own base path get mode 755 (read and execute for everyone),
        // which lets other processes such as the installer read them; files elsewhere keep their
        // mode.
        if (apkFile.getAbsolutePath().startsWith(privatePath)) {
            FileUtils.chmod(apkFile, "755");
        }

        // 判断资源有效性
        if (!isValidApk(apkFilePath)) {
            // 上报安装错误
            InstallLogger.log("INSTALL: apkFilePath is invalid apk");
            InstallLogger.logError(10015);
            ErrorReporter.report(false, "ApkUtils install error" + apkFilePath);
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and both
        // variants suppress the transition animation.
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // 默认使用系统安装器，失败时按下述逻辑处理。
        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        // True means an installer screen was started, not that installation finished.
        if (startInstallerActivity(context, intent, requestCode)) {
        } else {
            // 去掉指定组件后重试
            intent.setComponent(null);
            if (startInstallerActivity(context, intent, requestCode)) {
            } else {
                // Last resort: among the resolved handlers, only system apps other than
                // com.android.packageinstaller are tried, stopping at the first one that starts;
                // the result is false if none does.
                HashMap<String, String> infos = queryInstallers(context, intent);
                for (Map.Entry<String, String> info : infos.entrySet()) {
                    if (info != null) {
                        String pkgName = info.getKey();
                        String className = info.getValue();
                        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(className)) {
                            // 跳过已尝试过的系统安装器
                            if (pkgName.equalsIgnoreCase("com.android.packageinstaller")) {
                                continue;
                            }
                            PackageInfo pInfo = getPackageInfo(context, pkgName);
                            if (pInfo != null && ApkUtils.isSystemApp(pInfo.applicationInfo)) {
                                intent.setClassName(pkgName, className);
                                if (startInstallerActivity(context, intent, requestCode)) {
                                    return true;
                                }
                            }
                        }
                    }
                }

                return false;
            }
        }
        return true;
    }

    /**
     * Any Throwable from the launch, for instance when no activity matches, is logged and reported
     * as false instead of propagating.
     */
    private static boolean startInstallerActivity(Context context, Intent intent, int requestCode) {

        boolean rlt = false;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            rlt = true;
        } catch (Throwable e) {
            InstallLogger.log("INSTALL: startInstallerActivity exception = " + e.toString());
            InstallLogger.logError(10016);
        }
        return rlt;
    }

    /**
     * Maps package name to activity class for every handler of the intent. A package with several
     * matching activities keeps only the last one listed, and an exception returns whatever was
     * collected so far.
     */
    private static HashMap queryInstallers(Context context, Intent intent) {

        HashMap rlt = new HashMap();
        PackageManager pm = context.getPackageManager();
        try {
            if (pm != null) {
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo info : infos) {
                    if (info != null && info.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.packageName)
                            && !TextUtils.isEmpty(info.activityInfo.name)) {
                        rlt.put(info.activityInfo.packageName, info.activityInfo.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rlt;
    }

    /**
     * Null info or a missing FLAG_SYSTEM gives false. A system-flagged app whose public source dir
     * starts with data/app or /data/app is also treated as non-system.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {

        boolean flags = false;
        if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            flags = true;
            if (applicationInfo.publicSourceDir.startsWith("data/app")
                    || applicationInfo.publicSourceDir.startsWith("/data/app")) {
                flags = false;
            }
        }

        return flags;
    }

    /**
     * Returns the package name when the package is not found, and an empty string when the info or
     * its label is null.
     */
    public static String getAppLabel(Context context, String pkg) {

        CharSequence c = pkg;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            c = info != null ? pm.getApplicationLabel(info) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return c != null ? c.toString() : "";
    }

    public static boolean isInstalled(Context context, String pkg) {

        return queryPackageInfo(context, pkg, 0) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String pkg) {

        return queryPackageInfo(context, pkg, 0);
    }

    public static PackageInfo getPackageInfo2(Context context, String pkg) {

        return getPackageInfo(context, pkg);
    }

    /**
     * Returns null when the package manager is missing or the package is not installed.
     */
    public static PackageInfo queryPackageInfo(Context context, String pkg, int flags) {

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                return pm.getPackageInfo(pkg, flags);
            } catch (PackageManager.NameNotFoundException e) {}
        }
        return null;
    }

    /**
     * True only when the file exists and getPackageArchiveInfo parses it; any Throwable during
     * parsing counts as invalid.
     */
    public static boolean isValidApk(String apkPath) {
        boolean rlt = false;
        try {
            if (FileUtils.exists(apkPath)) {
                PackageManager pm = AppContext.getContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 16384);
                if (packageInfo != null)
                    rlt = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
     * Returns -1 when the package cannot be found or the lookup throws.
     */
    public static int getVersionCode(String pkg) {
        int ret = -1;
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(pkg, 0);
            if (packageInfo != null) {
                ret = packageInfo.versionCode;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Splits rule with ArrayUtils.split and matches value against each piece ignoring case, so a
     * piece "ABC" matches value "abc". A null or empty split result, or a null value, gives false.
     */
    public static boolean containsIgnoreCase(String rule, String value) {

        String[] values = splitString(rule);
        if (values != null && values.length > 0) {
            for (String item : values) {
                if (item != null) {
                    if (item.equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String[] splitString(String xml) {
        return ArrayUtils.split(xml);
    }
}
