package com.qihoo.qpush.report.event;

import android.content.Context;

import com.qihoo.qpush.report.EventCallback;
import com.qihoo.qpush.report.ReportUtils;
import com.qihoo.qpush.report.Task;
import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.DeviceInfo;
import com.qihoo.qpush.report.storage.GlobalConfig;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Stores custom events on the SDK's one worker thread and starts the upload policy. */
public class ReportExecutor {
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void exec(final Context context, final String eventId, final String ac, final HashMap params,
			final int count, final ReportUtils.IntervalType intervalType, final ReportUtils.Mode mode,
			final String category, EventCallback callback) {
		ReportUtils.init(context);
		executor.execute(new Task() {
			@Override
			public void runTask() {
				Context appContext = GlobalConfig.resolveContext(context);
				save(appContext, eventId, ac, params, count, intervalType, mode, category);
				// 策略1：有网络时按定时器上报
				if (CommonUtil.getLocalReportPolicy(appContext) == 1 && CommonUtil.isNetworkAvailable(appContext)) {
					CommonUtil.startReport(appContext, false);
				}
			}
		});
	}

	/** Stores one custom event with the device header. */
	public static boolean save(Context appContext, String eventId, String ac, HashMap params, int count,
			ReportUtils.IntervalType intervalType, ReportUtils.Mode mode, String category) {
		JSONObject event = new JSONObject();
		try {
			event.put("type", "event");
			event.put("id", eventId);
			event.put("ac", ac);
			event.put("count", count);
			event.put("level", intervalType.name());
			event.put("mode", mode.name());
			event.put("category", category);
			event.put("time", System.currentTimeMillis());
			if (params != null) {
				event.put("params", new JSONObject(params));
			}
		} catch (Exception e) {
			CommonUtil.logException("ReportExecutor", "", e);
		}
		return ReportDispatcher.save(appContext, DeviceInfo.get(appContext), event, false);
	}
}
