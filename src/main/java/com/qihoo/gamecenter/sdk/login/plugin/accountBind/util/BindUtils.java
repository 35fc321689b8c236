/*
 * Static helpers for the phone-binding flow: boolean flags kept through ConfigUtils, including a
 * stored refusal to bind, the random code put into a bind SMS, and the URL that asks the server
 * for that code's result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.request.RequestUrlHelper;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.helper.ConfigUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

import java.util.HashMap;
import java.util.Map;

public class BindUtils {

	// 曾设置过不在提示
	public static void setRefuseBind(Context context, boolean value) {
		// setRefuseBind and isRefuseBind use the same key, so isRefuseBind returns whatever
		// setRefuseBind last stored.
		ConfigUtils.setBoolean(context, "gamecenter_sdk_plugin_key_refuse_bind", value);
	}

	public static boolean isRefuseBind(Context context) {
		return ConfigUtils.getBoolean(context, "gamecenter_sdk_plugin_key_refuse_bind");
	}

	// 判断是否具有某个标识,例如：是否显示过获取本机号码绑定界面
	public static boolean hasFlag(Context context, String key) {
		return ConfigUtils.getBoolean(context, key);
	}

	// 生成一个查询结果的地址
	public static String buildCheckSmsUrl(Context context, String rand) {
		// The op value matches the first field of the SMS text, and randCode must be the same
		// value that was sent. RequestUrlHelper.buildUrl receives these parameters together with
		// the app key.
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("method", "CommonAccount.checkSmsOpRes");
		requestParams.put("op", "BDSJ");
		requestParams.put("randCode", rand);
		String checkSmsUrl = RequestUrlHelper.buildUrl(requestParams, AppInfo.getAppKey(context));
		LoginLog.logInfo("BindUtils", "Gen Check sms bind Url: " + checkSmsUrl);
		return checkSmsUrl;
	}

	/**
	 * The value returned here serves as the SMS code field and as the randCode that the check URL
	 * polls, so callers must reuse one result rather than calling this twice.
	 */
	public static String getSignKey(Context context) {
		return CryptoUtils.generateRandomPhoneDigits();
	}
}
