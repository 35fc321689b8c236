package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

/** The login part's settings and flags, kept in the SDK's preferences. */
public class ConfigUtils {
	public static boolean getBoolean(Context context, String key) {
		return PrefUtils.getBoolean(context, key);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		PrefUtils.putBoolean(context, key, value);
	}

	public static String getString(Context context, String key) {
		return PrefUtils.getString(context, key);
	}

	public static void putString(Context context, String key, String value) {
		PrefUtils.putString(context, key, value);
	}

	public static String getConfig(Context context, String key) {
		return getString(context, key);
	}

	public static void setConfig(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static int getInt(Context context, String key) {
		return PrefUtils.getInt(context, key);
	}

	public static void putLong(Context context, String key, long value) {
		PrefUtils.putLong(context, key, value);
	}
}
