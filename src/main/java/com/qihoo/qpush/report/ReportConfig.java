package com.qihoo.qpush.report;

import android.content.Context;

import com.qihoo.qpush.report.storage.PreferenceUtil;

/**
 * The statistics SDK's switches. Those taken with a context are stored settings (off by default);
 * the others are the values of this build.
 */
public class ReportConfig {
	/** Performance flags of this build: none set (4 would turn off file locking, 8 the app list). */
	private static final long PERFORMANCE_FLAGS = 0L;

	public static boolean isDisabled(Context context) {
		return (Boolean) PreferenceUtil.getValue(context, "Disabled", false);
	}

	public static boolean isDebugMode(Context context) {
		return (Boolean) PreferenceUtil.getValue(context, "DebugMode", false);
	}

	/** In manual mode nothing is uploaded on its own. */
	public static boolean isManualMode(Context context) {
		return (Boolean) PreferenceUtil.getValue(context, "ManualMode", false);
	}

	public static boolean isFlagSet(int flag) {
		return (PERFORMANCE_FLAGS & flag) != 0;
	}

	/** A storage folder chosen by the host; none, so the app's own folders are used. */
	public static String getPresetDir() {
		return null;
	}

	/** How often the device id is asked for again (halved) before giving up. */
	public static int getRetryTimes() {
		return 0;
	}

	/** A recorder build keeps events and never uploads them. */
	public static boolean isRecorderMode() {
		return false;
	}

	/** Whether the upload timer keeps running once the network connects. */
	public static boolean isTimerKeptOnConnect() {
		return false;
	}

	/** In single-tick mode several processes share one upload timer through the tick file. */
	public static boolean isSingleTickMode() {
		return false;
	}
}
