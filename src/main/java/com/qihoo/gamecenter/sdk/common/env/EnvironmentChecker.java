package com.qihoo.gamecenter.sdk.common.env;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/** Whether the SDK can run a function: it has a context and has been started. */
public final class EnvironmentChecker {
	private EnvironmentChecker() {
	}

	public static boolean check(Context context) {
		if (context == null || ModuleLauncher.getAppContext() == null) {
			CommonLog.error("EnvironmentChecker", "SDK not started");
			return false;
		}
		return true;
	}
}
