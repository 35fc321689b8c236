/*
 * Launches an installer activity for a downloaded APK file and falls back when the platform
 * installer activity cannot be started. installApkForResult first targets the platform installer
 * component, then lets the system resolve the view intent, then tries each other system app that
 * handles it. With an Activity context, startActivityForResult is used so the request code comes
 * back to that Activity. Package lookups and the system-app test serve that last stage.
 */
package com.qihoo.gamecenter.sdkdownload.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtils {
    static String TAG = "ApkUtils";
    /**
     * Delegates with request code 0.
     */
    public static boolean installApk(Context context, String filename) {
        return installApkForResult(context, filename, 0);
    }

    public static boolean installApkForResult(Context context, String filename, int requestCode) {
        DebugUtils.log(TAG, "install " + filename);
        // Returns false at once when the name is empty or the file is missing.
        if (!FileUtils.fileExists(filename)) {
            return false;
        }
        File file = new File(filename);
        String startPath = StorageHelper.getRootPath(context);
        String absolutePath = file.getAbsolutePath();
        // The file gets mode 755 only when its absolute path lies under the storage root from
        // StorageHelper.
        if (absolutePath.startsWith(startPath)) {
            FileUtils.chmod(file, "755");
        }

        // A file that PackageManager cannot parse is passed to Logger.check along with its name.
        if (!isApkValid(filename)) {
            Logger.check(false, "ApkUtils install error" + filename);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
        // A non-Activity context adds one more flag bit on top of the same base flag.
        if (context instanceof Activity) {
            intent.setFlags(65536);
        } else
            intent.setFlags(268435456 | 65536);

        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        // Stage one uses the explicit platform installer, stage two the implicit intent with its
        // component cleared, and stage three each other system handler. True is returned as soon
        // as any start succeeds, and false only after every stage fails.
        if(!startInstallIntent(context,intent,requestCode)) {
            intent.setComponent(null);
            if(!startInstallIntent(context,intent,requestCode)) {
                HashMap<String, String> systemApps = queryInstallers(context,intent);
                for(Map.Entry<String, String> entry : systemApps.entrySet()) {
                    if(entry != null) {
                        String packageName = entry.getKey();
                        String className = entry.getValue();

                        if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                            // Skipped because stage one already tried the platform installer.
                            if(packageName.equalsIgnoreCase("com.android.packageinstaller"))
                                continue;

                            PackageInfo packageInfo = getPackageInfo(context,packageName);
                            // Only handlers that isSystemApp accepts are tried, so apps installed
                            // by the user are never launched here.
                            if(packageInfo != null && isSystemApp(packageInfo.applicationInfo)) {
                                intent.setClassName(packageName, className);
                                if(startInstallIntent(context,intent,requestCode)) {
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
     * Success means only that the start call did not throw; any Throwable, such as no matching
     * activity, gives false.
     */
    private static boolean startInstallIntent(Context context,Intent intent,int requestCode) {
        boolean needInstall = false;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            needInstall = true;
        } catch (Throwable e) {
        }
        return needInstall;
    }


    /**
     * Maps package name to activity name for each handler of the intent. A package with several
     * matching activities keeps only the last one listed. An error returns whatever was collected
     * so far, possibly an empty map.
     */
    private static HashMap<String, String> queryInstallers(Context context, Intent intent) {
        HashMap<String, String> systemApps = new HashMap<String, String>();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : resInfos) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null &&
                            !TextUtils.isEmpty(resolveInfo.activityInfo.packageName) &&
                            !TextUtils.isEmpty(resolveInfo.activityInfo.name)) {
                        systemApps.put(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return systemApps;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        if(info == null)
            return false;
        // True only for FLAG_SYSTEM apps whose publicSourceDir does not start with data/app, with
        // or without a leading slash, so a flagged app whose code lives under /data/app is
        // rejected.
        if (((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0)&& !info.publicSourceDir.startsWith("data/app") && !info.publicSourceDir.startsWith("/data/app"))
        {
            return true;
        }
        return false;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfoWithFlags(context, packageName, 0);
    }

    public static PackageInfo getPackageInfoWithFlags(Context context, String packageName, int flags) {
        PackageManager manager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        if (manager != null) {
            try {
                // An unknown package gives null instead of an exception.
                mPackageInfo = manager.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return mPackageInfo;
    }

    public static boolean isApkValid(String filepath) {
        boolean isValid = false;
        try {
            if (FileUtils.fileExists(filepath)) {
                Context context = AppContext.getContext();
                PackageManager pm = context.getPackageManager();
                // Valid means only that getPackageArchiveInfo returned non-null for the path; any
                // Throwable along the way gives false.
                PackageInfo info = pm.getPackageArchiveInfo(filepath, 16384);
                if (info != null) {
                    isValid = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
