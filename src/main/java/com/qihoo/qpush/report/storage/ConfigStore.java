package com.qihoo.qpush.report.storage;

import android.content.Context;

/** Settings per app key and per named store, kept by PreferenceUtil. */
public class ConfigStore {
	public static void put(Context context, String appKey, String key, String value) {
		PreferenceUtil.putValue("QHA_CONFIG_" + appKey, context, key, value, false);
	}

	public static String getString(String name, Context context, String key, String defaultValue, boolean commit) {
		return (String) PreferenceUtil.getValue(name, context, key, defaultValue);
	}

	public static void putString(String name, Context context, String key, String value, boolean commit) {
		PreferenceUtil.putValue(name, context, key, value, commit);
	}

	/** Reads the store that GlobalConfig's setters write. */
	public static long getLong(Context context, String key, long defaultValue) {
		return (Long) PreferenceUtil.getValue(context, key, defaultValue);
	}
}
