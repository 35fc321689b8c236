package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

/**
 * Stand-in for the plugin host, which loads downloaded plugin APKs into the SDK and hands it
 * commands. That loader can't be had: this one reports no plugin at work, so the SDK takes its own
 * paths; the plugin downloader's errors and events go to the log.
 */
public class ApkPluggingManager {
	/** The last command the host got from a plugin; there is none. */
	public static class HostSdkDoCommand {
		public Object paramObj;
	}

	private static final ApkPluggingManager INSTANCE = new ApkPluggingManager();
	private final HostSdkDoCommand command = new HostSdkDoCommand();

	public static ApkPluggingManager getInstance() {
		return INSTANCE;
	}

	public static boolean apkPluginIsWork() {
		return false;
	}

	public static void setInitErrorInfo(String info) {
		CommonLog.debug("ApkPluggingManager", "init error: ", info);
	}

	public boolean isPluginCanWork() {
		return false;
	}

	public boolean isDoLoginWithPlugin() {
		return false;
	}

	/** The version of the main plugin (id 31) at work; 0: none. */
	public int getMainPluginV() {
		return 0;
	}

	public HostSdkDoCommand getDCommand() {
		return command;
	}

	public void doPluggingCommand(int type, int pluginId, int command, Object param) {
		CommonLog.debug("ApkPluggingManager", "no plugin for command ", command);
	}

	public void notifyAllWorkPluginLoginStatusChange(boolean loggedIn) {
	}

	public void startPluginFullScreenWebview(Intent intent, Activity activity, IDispatcherCallback callback) {
		CommonLog.debug("ApkPluggingManager", "no plugin to open the web view");
	}

	public void eventToHostQHStat(Context context, String key, HashMap data) {
		ModuleLauncher.reportEvent(context, key, data);
	}
}
