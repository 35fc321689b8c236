package com.qihoo.gamecenter.sdk.common.request;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;

import java.net.URLEncoder;
import java.util.Map;

/** {@link UrlBuilder} under the names the account-binding requests use. */
public class RequestUrlHelper {
	public static String buildUrl(Map params, String key) {
		return UrlBuilder.buildUrl(params, key);
	}

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
