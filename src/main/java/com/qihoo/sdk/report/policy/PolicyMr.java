package com.qihoo.sdk.report.policy;

import android.content.Context;

import com.qihoo.qpush.report.scheduler.ReportScheduler;

/** This copy's name for the report policy's scheduler. */
public class PolicyMr {
	private static PolicyMr instance;
	private final ReportScheduler scheduler;

	private PolicyMr(Context context) {
		scheduler = ReportScheduler.getInstance(context);
	}

	public static synchronized PolicyMr getInstance(Context context) {
		if (instance == null) {
			instance = new PolicyMr(context);
		}
		return instance;
	}

	public void reportNow() {
		scheduler.reportNow();
	}

	public void schedule(long ticks) {
		scheduler.scheduleAfter(ticks);
	}

	public void flush() {
		scheduler.flush();
	}
}
