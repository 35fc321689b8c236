package com.qihoo.gamecenter.sdk.common.keys;

/**
 * The DES key of an account API URL's encrypted "parad" parameter. The account URLs are built as
 * plain signed queries ({@link com.qihoo.gamecenter.sdk.common.http.UrlBuilder}), with no parad,
 * so there is no such key: null.
 */
public class KeyProvider {
	public static String getKey() {
		return null;
	}
}
