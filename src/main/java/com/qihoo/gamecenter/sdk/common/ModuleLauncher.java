package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK's modules ask of the running SDK: its context, the current activity and login
 * cookie, and the stat events they report (kept in the log; there is no stat server).
 */
public final class ModuleLauncher {
	/** Receives the push module's stat events. */
	public interface ReportListener {
		void report(Context context, String key, long value, HashMap<String, String> content);

		void report(Context context, String key, HashMap<String, String> content);
	}

	private static Context appContext;
	private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

	private ModuleLauncher() {
	}

	/** Called by the SDK's start with the game's activity (or any context). */
	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (context instanceof Activity) {
			activityRef = new WeakReference<Activity>((Activity) context);
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Context getContext() {
		return appContext;
	}

	public static Activity getActivity() {
		return activityRef.get();
	}

	public static String getCookie() {
		return CurrentUser.getCookieString();
	}

	/** The id of the plug-in the SDK was loaded as; -1: it runs as the host itself. */
	public static int getPluginId() {
		return -1;
	}

	public static int getPluginVersion() {
		return -1;
	}

	public static void launch(Context context, String key, Map data) {
		CommonLog.debug("ModuleLauncher", "event ", key, " ", data);
	}

	public static void reportEvent(Context context, String key, Map data) {
		launch(context, key, data);
	}

	public static void invokeModule(Context context, String key, Map data) {
		launch(context, key, data);
	}

	public static void execute(Integer module, Integer command, Map data) {
		launch(appContext, module + "/" + command, data);
	}
}
