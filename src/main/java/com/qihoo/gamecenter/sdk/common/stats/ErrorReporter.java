package com.qihoo.gamecenter.sdk.common.stats;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;

import java.util.HashMap;
import java.util.Map;

/** The SDK's stat events, under the names its modules use; each goes to {@link ModuleLauncher#launch}. */
public class ErrorReporter {
	public static void onEvent(Context context, String key) {
		ModuleLauncher.launch(context, key, null);
	}

	public static void onEvent(Context context, String key, Map extras) {
		ModuleLauncher.launch(context, key, extras);
	}

	public static void onEventValue(Context context, String key, Object value) {
		ModuleLauncher.launch(context, key, value instanceof Map ? (Map) value : buildValue(String.valueOf(value)));
	}

	public static HashMap<String, String> buildValue(String value) {
		return buildParams("value", value);
	}

	public static HashMap<String, String> toErrorDetail(String detail) {
		return buildParams("error_detail", detail);
	}

	public static HashMap<String, String> buildParams(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	public static void report(Context context, String key) {
		ModuleLauncher.launch(context, key, null);
	}

	public static void report(Context context, String key, Object detail) {
		onEventValue(context, key, detail);
	}

	public static void report(boolean fromHost, String message) {
		ModuleLauncher.launch(null, message, null);
	}

	public static void reportEvent(Context context, String key) {
		ModuleLauncher.launch(context, key, null);
	}

	public static void reportEvent(Context context, String key, Map params) {
		ModuleLauncher.launch(context, key, params);
	}

	public static void reportWithParams(Context context, String key, Map params) {
		ModuleLauncher.launch(context, key, params);
	}

	public static void reportEventWithExtras(Context context, String key, Map extras) {
		ModuleLauncher.launch(context, key, extras);
	}

	public static void logEvent(Context context, String key, HashMap<String, String> params) {
		ModuleLauncher.launch(context, key, params);
	}
}
