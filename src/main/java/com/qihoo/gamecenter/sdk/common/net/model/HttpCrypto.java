package com.qihoo.gamecenter.sdk.common.net.model;

import com.qihoo.gamecenter.sdk.common.https.request.CryptoUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The signing of {@link CryptoUtils} under the names the signed requests use. */
public class HttpCrypto {
	/** A random 8-character DES key. */
	public static String createKey() {
		return CryptoUtils.randomId();
	}

	public static String createNonce() {
		return CryptoUtils.randomHex();
	}

	public static String buildGetUrl(String url, HashMap params, HashMap publicParams, HashMap commonParams, String key) {
		return CryptoUtils.buildSignedQuery(url, params, publicParams, commonParams, key);
	}

	/** The request URL first, then its signid, as the post reads them in order. */
	public static HashMap buildPostParams(String url, HashMap params, HashMap files, HashMap commonParams, String key) {
		HashMap signed = CryptoUtils.buildSignedUrl(url, params, null, commonParams, key);
		LinkedHashMap ordered = new LinkedHashMap();
		ordered.put("url", signed.get("url"));
		ordered.put("signid", signed.get("signid"));
		return ordered;
	}

	public static String decrypt(String data, String key) {
		return data == null ? null : CryptoUtils.decryptBase64Des(data, key);
	}
}
