package com.qihoo.pushsdk.utils;

import android.util.Log;

/** The push SDK's log, on logcat under "QPush_" tags. */
public class LogUtils {
	public static void v(String tag, String msg) {
		Log.v("QPush_" + tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d("QPush_" + tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i("QPush_" + tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e("QPush_" + tag, msg);
	}
}
