package com.lanbevan.utils.log;

import android.util.Log;

/** Log of the APK install steps. */
public class InstallLogger {
    private static final String TAG = "InstallLogger";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(int code) {
        Log.e(TAG, "INSTALL: error " + code);
    }
}
