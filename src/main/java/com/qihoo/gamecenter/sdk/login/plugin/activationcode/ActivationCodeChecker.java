package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.helper.ConfigUtils;

/** Whether an account has passed the activation code, kept per account in the login settings. */
public class ActivationCodeChecker {
	private static String key(String account) {
		return "gamecenter_sdk_plugin_key_activated_" + account;
	}

	public static boolean isActivated(Context context, String account) {
		return !TextUtils.isEmpty(account) && ConfigUtils.getBoolean(context, key(account));
	}

	public static void saveActivationState(Context context, String account, boolean activated) {
		if (!TextUtils.isEmpty(account)) {
			ConfigUtils.setBoolean(context, key(account), activated);
		}
	}
}
