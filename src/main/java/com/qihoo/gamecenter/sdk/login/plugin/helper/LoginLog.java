/*
 * Thin logging wrapper that forwards every call to DebugFlags, with the fixed module prefix
 * "LoginModule." placed ahead of the caller's tag; DebugFlags decides whether anything is printed.
 */
package com.qihoo.gamecenter.sdk.login.plugin.helper;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

public class LoginLog {
    public static boolean isDebugEnabled() {
        return DebugFlags.debugEnabled;
    }

    /**
     * The varargs are passed on without being joined, so callers can pass text pieces and values
     * without building a string.
     */
    public static void logInfo(String tag, Object... msg) {
        DebugFlags.info("LoginModule.", tag, msg);
    }

    public static void logInfoWithThrowable(String tag, String msg, Throwable tr) {
        DebugFlags.info("LoginModule.", tag, msg, tr);
    }

    public static void logDebug(String tag, String msg) {
        DebugFlags.debug("LoginModule.", tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        DebugFlags.warn("LoginModule.", tag, msg);
    }

    public static void logError(String tag, String msg) {
        DebugFlags.error("LoginModule.", tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        DebugFlags.error("LoginModule.", tag, msg, tr);
    }

    /**
     * Alias for logInfo with the same arguments.
     */
    public static void log(String tag, Object... msg) {
        logInfo(tag, msg);
    }
}
