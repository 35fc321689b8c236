package com.fentenix.alpha.log;

import android.util.Log;

public class ErrorLogger {
	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
