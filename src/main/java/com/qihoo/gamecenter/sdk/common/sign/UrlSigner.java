package com.qihoo.gamecenter.sdk.common.sign;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.util.HashMap;
import java.util.TreeMap;

/** Signed URLs of the account API. */
public class UrlSigner {
	public static final String ACCOUNT_API = "https://account.example/api.php?";

	/** The request's and the common params, signed with the app's secret from the common params. */
	public static String sign(HashMap params, HashMap commonParams) {
		TreeMap map = new TreeMap();
		if (commonParams != null) {
			map.putAll(commonParams);
		}
		if (params != null) {
			map.putAll(params);
		}
		Object secret = map.remove("app_secret");
		return ACCOUNT_API + AppInfo.buildSignedQuery(map, secret == null ? "" : secret.toString());
	}
}
