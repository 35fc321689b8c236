/*
 * Thin wrappers over Android Log. info and logError always write, while debug (and log, which
 * calls it) and logWarning check the config on each call and stay silent once a config with debug
 * turned off is loaded.
 */
package com.ij.common;

import android.util.Log;

import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADSDK;

public final class Logger {

    private static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    // Logs only in debug mode, or while no config is loaded yet.
    public static void debug(String tag, String message) {
        FADConfig fadConfig = FADSDK.getInstance().getFadConfig();
        if (fadConfig == null || fadConfig.isDebug()) {
            Log.d(tag, message);
        }
    }

    /**
     * Uses the same gate as debug, so warnings are dropped under a config with debug off.
     */
    private static void logWarning(String tag, String message) {
        FADConfig fadConfig = FADSDK.getInstance().getFadConfig();
        if (fadConfig == null || fadConfig.isDebug()) {
            Log.w(tag, message);
        }
    }

    private static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
