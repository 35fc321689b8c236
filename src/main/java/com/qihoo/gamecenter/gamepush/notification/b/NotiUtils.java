/*
 * Two static checks against the platform: whether a given package is installed, and whether the
 * running app may post notifications. Each returns false instead of throwing when the platform
 * call fails.
 */
package com.qihoo.gamecenter.gamepush.notification.b;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotiUtils {
    /**
     * 该函数用于判断由pkg指定的 application 是否已经安装，true 已安装，false 未安装
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        try {
            // check the app is install or not
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is caught and gives false; flags 0 asks for no extra details.
            PackageInfo info = pm.getPackageInfo(pkg, 0);

            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        // AppOpsManager exists only from API level 19, so older systems are assumed to allow
        // notifications.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }

        try {
            AppOpsManager mAppOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = null;
            // checkOpNoThrow and the OP_POST_NOTIFICATION constant are not public API, so
            // reflection reaches them. checkOpNoThrow reports the mode without throwing when the
            // operation is denied.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(
                    "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass
                    .getDeclaredField("OP_POST_NOTIFICATION");

            // Field.get ignores its argument for a static field, so passing Integer.class just
            // reads the constant's value.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode, such as ignored or errored,
            // gives false.
            return (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid,
                    pkg) == AppOpsManager.MODE_ALLOWED;
        } catch (ClassNotFoundException e) {
            CommonLog.error(TAG, e);
            return false;
        } catch (NoSuchMethodException e) {
            CommonLog.error(TAG, e);
            return false;
        } catch (NoSuchFieldException e) {
            CommonLog.error(TAG, e);
            return false;
        } catch (InvocationTargetException e) {
            CommonLog.error(TAG, e);
            return false;
        } catch (IllegalAccessException e) {
            CommonLog.error(TAG, e);
            return false;
        } catch (Throwable e) {
            CommonLog.error(TAG, e);
            return false;
        }
    }

    private static String TAG = "NotiUtils";
}
