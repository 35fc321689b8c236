package com.lanbevan.utils;

import android.util.Log;

public class ErrorReporter {
    public static void report(boolean fatal, String msg) {
        Log.e("ErrorReporter", (fatal ? "fatal: " : "") + msg);
    }
}
