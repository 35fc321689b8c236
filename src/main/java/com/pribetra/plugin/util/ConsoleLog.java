/*
 * Writes to standard output (print) or the Android debug log (debug) only while the shared enabled
 * flag is true; the flag starts as false.
 */
package com.pribetra.plugin.util;

/**
 * console日志输出封装，用于插件的调试日志输出
 */
public class ConsoleLog {
    public static boolean enabled = false;
    public static void print(String msg) {
        if (enabled) {
            System.out.println(msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }
}
