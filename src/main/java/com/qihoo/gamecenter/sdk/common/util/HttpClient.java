package com.qihoo.gamecenter.sdk.common.util;

/** {@link HttpUtils#post} with its result under the names the heartbeat reads. */
public class HttpClient {
	public static class HttpResult {
		public int statusCode = -1;
		public String strResult = "";
	}

	public static HttpResult post(String url, String body) {
		HttpUtils.HttpResult raw = HttpUtils.post(url, body);
		HttpResult result = new HttpResult();
		result.statusCode = raw.statusCode;
		result.strResult = raw.body;
		return result;
	}
}
