package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.qpush.report.ReportConfig;

/** This copy's name for ReportConfig. */
public class QHConfig {
	public static boolean isEnabledBackgroundUpload() {
		return ReportConfig.isTimerKeptOnConnect();
	}

	public static boolean isMultiProcessMode() {
		return ReportConfig.isSingleTickMode();
	}

	public static boolean isPerformanceLevel(int level) {
		return ReportConfig.isFlagSet(level);
	}

	public static String getBasePath() {
		return ReportConfig.getPresetDir();
	}

	public static int getImeiTimeout() {
		return ReportConfig.getRetryTimes();
	}

	public static boolean isManualMode(Context context) {
		return ReportConfig.isManualMode(context);
	}

	public static boolean isRecorderMode() {
		return ReportConfig.isRecorderMode();
	}
}
