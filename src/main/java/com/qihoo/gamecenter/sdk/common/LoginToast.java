package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/** The login steps, told to a developer: logged, and shown as toasts in debug mode. */
public class LoginToast {
	public static void showToast(Context context, String step, boolean finished, String detail, boolean success,
			boolean fromPlugin, boolean debugOnly) {
		String text = TextUtils.isEmpty(detail) ? step : step + ": " + detail;
		CommonLog.debug("LoginToast", text, finished ? (success ? " (ok)" : " (failed)") : "");
		if (!debugOnly || DebugFlags.debugMode) {
			ToastUtil.showToast(context, text);
		}
	}
}
