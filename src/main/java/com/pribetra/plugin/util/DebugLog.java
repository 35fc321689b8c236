package com.pribetra.plugin.util;

import android.util.Log;

/**
 * Debug Log
 */
public class DebugLog {
    public static boolean enabled = false;

    /**
     * 打印consoleLog
     * @param msg 日志内容
     */
    public static void print(String msg) {
        if (enabled) {
            System.out.println(msg);
        }
    }

    /**
     * verbose级别日志输出
     * @param tag tag
     * @param msg 日志内容
     */
    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * error级别日志输出
     * @param tag tag
     * @param msg 日志内容
     */
    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * error级别日志输出
     * @param tag tag
     * @param msg 日志内容
     * @param exception 具体的异常信息
     */
    public static void logError(String tag, String msg, Throwable exception) {
        if (enabled) {
            Log.e(tag, msg, exception);
        }
    }

    /**
     * warn级别日志输出
     * @param tag tag
     * @param msg 日志内容
     */
    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * info级别的日志输出
     * @param tag tag
     * @param msg 日志内容
     */
    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * debug级别的日志输出
     * @param tag tag
     * @param msg 日志内容
     */
    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
