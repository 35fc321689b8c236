package com.qihoo.sdk.report.policy;

import android.content.Context;

import com.qihoo.sdk.report.timer.UploadTimer;

/** This copy's report policy: its hold on UploadTimer, as scheduler.ReportScheduler's. */
public class PolicyMr {
	private static PolicyMr instance;
	private final UploadTimer timer;

	private PolicyMr(Context context) {
		timer = UploadTimer.getInstance(context);
	}

	public static synchronized PolicyMr getInstance(Context context) {
		if (instance == null) {
			instance = new PolicyMr(context);
		}
		return instance;
	}

	public void reportNow() {
		timer.requestUpload();
	}

	/** Runs the timer for the given number of ticks. */
	public void schedule(long ticks) {
		timer.start(ticks);
	}

	/** Uploads what is stored and stops the timer. */
	public void flush() {
		timer.requestUpload();
		timer.stop();
	}
}
