package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.qpush.report.persist.ReportDispatcher;

/** The SDK's settings and counters, in SharedPreferences; a value's type is its default's. */
public class PreferenceUtil {
	private static final String PREFS = "QHA_SDK_PREFS";

	private static SharedPreferences prefs(String name, Context context) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		prefs(PREFS, context);
	}

	public static Object getValue(Context context, String key, Object defaultValue) {
		return getValue(PREFS, context, key, defaultValue);
	}

	static Object getValue(String name, Context context, String key, Object defaultValue) {
		SharedPreferences p = prefs(name, context);
		if (defaultValue instanceof Long) {
			return p.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return p.getBoolean(key, (Boolean) defaultValue);
		}
		return p.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	public static Long getLong(Context context, String key, Long defaultValue) {
		return (Long) getValue(context, key, defaultValue);
	}

	public static void put(Context context, String key, Object value) {
		putValue(PREFS, context, key, value, false);
	}

	public static void putValue(Context context, String key, Object value) {
		putValue(PREFS, context, key, value, false);
	}

	/** Writes at once when commit is set, else in the background. */
	public static void putValue(String name, Context context, String key, Object value, boolean commit) {
		SharedPreferences.Editor editor = prefs(name, context).edit();
		if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** Writes the settings still pending to storage before an upload reads them. */
	public static void prepareUpload(Context context) {
		prefs(PREFS, context).edit().commit();
	}

	/** Whether stored reports still wait for an upload. */
	public static boolean hasPendingUpload(Context context) {
		return !ReportDispatcher.isEmpty(context);
	}
}
