package com.qihoo.sdk.report.file;

import android.content.Context;

import com.qihoo.qpush.report.storage.PreferenceUtil;

/** This copy's name for PreferenceUtil. */
public class PrefsStore {
	public static Long getLong(Context context, String key, Long defaultValue) {
		return PreferenceUtil.getLong(context, key, defaultValue);
	}

	public static void put(String name, Context context, String key, Object value, boolean commit) {
		PreferenceUtil.putValue(name, context, key, value, commit);
	}

	public static void flush(Context context) {
		PreferenceUtil.prepareUpload(context);
	}

	public static boolean hasPending(Context context) {
		return PreferenceUtil.hasPendingUpload(context);
	}
}
