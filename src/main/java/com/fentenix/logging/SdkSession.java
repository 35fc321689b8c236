/*
 * Static entry point that starts the analytics session once and routes events to LogCacheManager.
 * init sets the session id from the current millisecond time, which names this session's head and
 * event files, then stores the providers and writes the header through configure. configure uses
 * logStore, which only init assigns, so it must run after init. Events logged before init are
 * dropped.
 */
package com.fentenix.logging;

import android.app.Activity;

import com.fentenix.analytics.data.AppInfoProvider;
import com.fentenix.analytics.data.DeviceInfoCollector;
import com.fentenix.analytics.data.SdkListener;
import com.fentenix.analytics.data.UserInfoProvider;
import com.fentenix.common.AppState;
import com.fentenix.common.TaskScheduler;

import java.util.Map;

public final class SdkSession {
	public static SdkListener listener;
	public static AppInfoProvider config;
	public static UserInfoProvider callback;
	public static String sessionId;
	private static volatile SdkSession instance = null;
	private static LogCacheManager logStore;

	private static void startSdkTimer() {
		TaskScheduler.getInstance().start();
	}

	public static void setTimeout(long milliseconds) {
		SessionConfig.getInstance().setTimeout(milliseconds);
	}

	// Runs only once; later calls after initialization are ignored.
	public static void init(Activity activity, final SdkListener listener,
			final AppInfoProvider config, final UserInfoProvider callback,
			String appId, String channel, final boolean uploadImmediately) {
		AppState appState = AppState.getInstance();
		if (appState.isInitialized()) {
			return;
		}
		appState.init(activity);
		SessionConfig.appId = appId;
		SessionConfig.reportAppId = appId;
		SessionConfig.channel = channel;
		// A decimal millisecond count; every head and event file of this run carries it in its
		// name.
		SdkSession.sessionId = System.currentTimeMillis() + "";
		SdkSession.logStore = LogCacheManager.getInstance();
		SessionTracker.getInstance().start();
		configure(listener, config, callback, true, uploadImmediately);
		startSdkTimer();
	}

	public final static void configure(SdkListener listener,
			AppInfoProvider config, UserInfoProvider callback,
			boolean collectDeviceInfo, boolean uploadImmediately) {
		SdkSession.listener = listener;
		SdkSession.config = config;
		SdkSession.callback = callback;

		AppState state = AppState.getInstance();
		state.setup();
		DeviceInfoCollector.setEnabled(collectDeviceInfo);
		// Runs after the three providers are stored because writeHeader reads them from these
		// static fields.
		SdkSession.logStore.writeHeader();
		// uploadImmediately only triggers the 30-day expiry check here.
		if (uploadImmediately) {
			SdkSession.logStore.checkExpiry();
		}
	}

	public static void logEvent(String eventId, String eventLabel, Map map) {
		AppState state = AppState.getInstance();
		if (state.isInitialized() && SdkSession.logStore != null) {
			SdkSession.logStore.logEvent(eventId, eventLabel, map);
		}
	}

}
