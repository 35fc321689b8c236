package com.fentenix.common;

import com.fentenix.analytics.data.ReportUploader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Uploads the reports of earlier sessions once a minute. */
public class TaskScheduler {
	private static final TaskScheduler instance = new TaskScheduler();
	private ScheduledExecutorService executor;

	public static TaskScheduler getInstance() {
		return instance;
	}

	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
			executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					ReportUploader.getInstance().upload();
				}
			}, 60, 60, TimeUnit.SECONDS);
		}
	}
}
