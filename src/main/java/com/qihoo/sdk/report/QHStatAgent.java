package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.qpush.report.ReportUtils;
import com.qihoo.qpush.report.Task;
import com.qihoo.qpush.report.event.ReportExecutor;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.sdk.report.file.CommonUtil;

import java.util.HashMap;

/** This copy of the statistics library's front: it hands on to ReportUtils and its backend. */
public class QHStatAgent {
	/** The upload levels, as ReportUtils.IntervalType. */
	public enum DataUploadLevel {
		L1, L5, L9;

		public ReportUtils.IntervalType toIntervalType() {
			return ReportUtils.IntervalType.valueOf(name());
		}
	}

	/** Stored by the shared backend; this copy's policy (PolicyMr, UploadTimer) uploads it. */
	public static void onEvent(final Context context, final String eventId, final HashMap params) {
		ReportUtils.init(context);
		ReportExecutor.executor.execute(new Task() {
			@Override
			public void runTask() {
				Context appContext = GlobalConfig.resolveContext(context);
				ReportExecutor.save(appContext, eventId, null, params, 1, ReportUtils.IntervalType.L5, ReportUtils.Mode.A, null);
				if (CommonUtil.getLocalReportPolicy(appContext) == 1 && CommonUtil.isNetworkAvailable(appContext)) {
					CommonUtil.reportOnStart(appContext, false);
				}
			}
		});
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
