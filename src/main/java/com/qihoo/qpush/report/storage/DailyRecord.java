package com.qihoo.qpush.report.storage;

import android.content.Context;

/** The dates CrashHandler keeps, in DateStore. */
public class DailyRecord extends DateStore {
	public enum Key {
		TodayExceptionDate
	}

	public static boolean hasDateRecord(Context context, String key) {
		return isRecorded(context, key);
	}
}
