package com.qihoo.qpush.report.scheduler;

import android.content.Context;

/** The report policy's hold on the upload timer. */
public class ReportScheduler {
	private static ReportScheduler instance;
	private final com.qihoo.qpush.report.timer.ReportScheduler timer;

	private ReportScheduler(Context context) {
		timer = com.qihoo.qpush.report.timer.ReportScheduler.getInstance(context);
	}

	public static synchronized ReportScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new ReportScheduler(context);
		}
		return instance;
	}

	public void reportNow() {
		timer.triggerUpload();
	}

	/** Runs the timer for the given number of ticks. */
	public void scheduleAfter(long ticks) {
		timer.start5(ticks);
	}

	/** Uploads what is stored and stops the timer. */
	public void flush() {
		timer.triggerUpload();
		timer.stop();
	}
}
