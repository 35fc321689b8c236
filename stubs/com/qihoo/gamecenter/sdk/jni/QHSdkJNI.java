package com.qihoo.gamecenter.sdk.jni;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;

/**
 * Stand-in for the SDK's native library (libQHSdkJNI), which keeps one encrypted string (the login
 * cookies) across starts of the app. Here it is held in Java and kept in the app's private storage
 * once the SDK's context is set; the first read after a start loads it from there.
 */
public class QHSdkJNI {
	private static final String PREFS = "qhsdk_jni";
	private static String data;

	public static synchronized void setData_So(String value) {
		data = value;
		Context context = ModuleLauncher.getAppContext();
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("data", value).apply();
		}
	}

	public static synchronized String getData_So() {
		Context context = ModuleLauncher.getAppContext();
		if (data == null && context != null) {
			data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("data", null);
		}
		return data;
	}
}
