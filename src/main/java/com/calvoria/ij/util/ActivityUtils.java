package com.calvoria.ij.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isRunning(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isActivityRunning(Activity activity) {
        return isAlive(activity);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
