package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

/** The accounts that have logged in on this device, kept in the login settings (one per line). */
public class LoginAccountStore {
	private static final String KEY = "gamecenter_sdk_plugin_key_login_accounts";

	public static void saveAccount(Context context, String account) {
		if (TextUtils.isEmpty(account) || containsAccount(context, account)) {
			return;
		}
		String saved = ConfigUtils.getString(context, KEY);
		ConfigUtils.putString(context, KEY, TextUtils.isEmpty(saved) ? account : saved + "\n" + account);
	}

	public static boolean containsAccount(Context context, String account) {
		String saved = ConfigUtils.getString(context, KEY);
		return !TextUtils.isEmpty(saved) && Arrays.asList(saved.split("\n")).contains(account);
	}
}
