package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;
import java.util.Map;

/** The uplink SMS register's code, its error details and the URL that polls its result. */
public class RequestUtil {
	/** The random code the register SMS carries and the poll asks about. */
	public static String generateRandCode(Context context) {
		return CryptoUtils.generateRandomPhoneDigits();
	}

	public static Map<String, String> buildErrorInfo(int errno, String code, String detail) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("errno", String.valueOf(errno));
		info.put("code", code);
		info.put("detail", detail);
		return info;
	}

	/**
	 * The account API's check of an SMS operation ("auto", the first field of the register SMS),
	 * as the phone bind polls its own ("BDSJ").
	 */
	public static String buildRequestUrl(Context context, String code, String extra, String insdkVersion) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", "CommonAccount.checkSmsOpRes");
		params.put("op", "auto");
		params.put("randCode", code);
		params.put("insdkver", insdkVersion);
		return UrlBuilder.buildUrl(params, AppInfo.getAppId(context));
	}
}
