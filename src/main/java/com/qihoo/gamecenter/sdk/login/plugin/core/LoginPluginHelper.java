package com.qihoo.gamecenter.sdk.login.plugin.core;

import android.os.Build;

/** Facts about the device the login runs on. */
public class LoginPluginHelper {
	private static final LoginPluginHelper INSTANCE = new LoginPluginHelper();

	public static LoginPluginHelper getInstance() {
		return INSTANCE;
	}

	/** A Qiku phone (its own app store): told by the maker the device reports. */
	public boolean isQikuDevice() {
		return "qiku".equalsIgnoreCase(Build.MANUFACTURER) || "qiku".equalsIgnoreCase(Build.BRAND);
	}

	/** Whether a login plugin stands in for the account: nothing in the code turns one on (README). */
	public boolean isEnabled() {
		return false;
	}
}
