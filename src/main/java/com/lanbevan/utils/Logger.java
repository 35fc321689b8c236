package com.lanbevan.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "lanbevan";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    /** Logs a failed assumption with where it happened. */
    public static void check(boolean condition) {
        if (!condition) {
            Log.w(TAG, "check failed", new Throwable());
        }
    }
}
