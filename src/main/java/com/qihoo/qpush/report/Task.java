package com.qihoo.qpush.report;

import com.qihoo.qpush.report.storage.CommonUtil;

/** A job for the SDK's executor; whatever it throws is logged. */
public abstract class Task implements Runnable {
	@Override
	public void run() {
		try {
			runTask();
		} catch (Throwable t) {
			CommonUtil.logException("Task", "", t);
		}
	}

	public abstract void runTask();
}
