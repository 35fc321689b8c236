package com.qihoo.qpush.report.storage;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates (recorded today or not) and times of the SDK's events. */
public class DateStore {
	public enum DateKey {
		StartDate, LastSendDate, SurvivalSendDate, SurvivalSendTime
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean isRecorded(Context context, String key) {
		return today().equals(PreferenceUtil.getValue(context, "Date_" + key, ""));
	}

	public static void markDate(Context context, String key) {
		PreferenceUtil.putValue(context, "Date_" + key, today());
	}

	public static void markTime(Context context, String key) {
		PreferenceUtil.putValue(context, "Time_" + key, System.currentTimeMillis());
	}

	public static boolean isIntervalElapsed(Context context, String key, long seconds) {
		long last = (Long) PreferenceUtil.getValue(context, "Time_" + key, 0L);
		return System.currentTimeMillis() - last >= seconds * 1000L;
	}
}
