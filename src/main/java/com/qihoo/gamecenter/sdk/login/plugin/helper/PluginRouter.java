package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Hands a function code to an APK plug-in that takes it over. The first commit names no plug-in
 * and no code a plug-in takes, so every code stays with the SDK (false: not routed).
 */
public class PluginRouter {
	public static boolean tryDispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		return false;
	}

	public static boolean tryRoute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		return tryDispatch(context, functionCode, intent, callback);
	}

	public static boolean route(Activity activity, int functionCode, Intent intent, IDispatcherCallback callback) {
		return tryDispatch(activity, functionCode, intent, callback);
	}
}
