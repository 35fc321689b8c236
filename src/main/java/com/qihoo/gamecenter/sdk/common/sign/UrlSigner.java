package com.qihoo.gamecenter.sdk.common.sign;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;

import java.util.HashMap;

/** {@link UrlBuilder} for the account requests that carry the common params, signed with the app id as the login's are. */
public class UrlSigner {
	public static String sign(HashMap params, HashMap commonParams) {
		HashMap map = new HashMap();
		if (commonParams != null) {
			map.putAll(commonParams);
		}
		if (params != null) {
			map.putAll(params);
		}
		Object appId = map.get("appid");
		return UrlBuilder.buildUrl(map, appId == null ? "" : appId.toString());
	}
}
