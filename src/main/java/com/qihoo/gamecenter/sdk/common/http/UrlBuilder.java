package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.Map;

/** Signed URLs of the account API. */
public class UrlBuilder {
	public static final String ACCOUNT_API = "https://account.example/api.php?";

	/** The params, sorted and signed with key (see {@link AppInfo#buildSignedQuery}), on the account API. */
	public static String buildUrl(Map params, String key) {
		return ACCOUNT_API + AppInfo.signParams(params, key);
	}

	public static String buildUrl(Map params, int appId) {
		return buildUrl(params, String.valueOf(appId));
	}

	public static String getSrc(Context context) {
		return AppInfo.getSrc(context);
	}
}
