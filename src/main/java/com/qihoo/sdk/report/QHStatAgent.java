package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.qpush.report.ReportUtils;

import java.util.HashMap;

/** This copy of the statistics library's front: it hands on to ReportUtils. */
public class QHStatAgent {
	/** The upload levels, as ReportUtils.IntervalType. */
	public enum DataUploadLevel {
		L1, L5, L9;

		public ReportUtils.IntervalType toIntervalType() {
			return ReportUtils.IntervalType.valueOf(name());
		}
	}

	public static void onEvent(Context context, String eventId, HashMap params) {
		ReportUtils.onEvent(context, eventId, params);
	}

	public static void onError(Context context, String content, String bid) {
		ReportUtils.reportAsync(context, content, bid);
	}

	public static String getChannel(Context context) {
		return ReportUtils.getChannel(context);
	}

	public static boolean isLoggingEnabled() {
		return ReportUtils.isDebugMode();
	}
}
