package com.qihoo.gamecenter.sdk.common.domain;

import java.util.ArrayList;

/** The cookie-carrying HTTP agent of the login, pay and support pages. */
public interface HttpAgent {
	String post(ArrayList params, String url);

	String post(String url);

	String post(ArrayList params, String url, String key);

	/** A GET of the url; the reply is decrypted with key when one is given. */
	String postForm(String url, String key);

	String fetchLoginInfo(String url, int mode, boolean trustAllCer);

	String fetchScBitmap(String url, boolean trustAllCer);

	String uploadHeadshot(String url, String file, String content);

	default String get(String url) {
		return postForm(url, null);
	}

	default String post(java.util.List params, String url) {
		return post(new ArrayList(params), url);
	}

	default String postWithParams(ArrayList params, String url, String key) {
		return post(params, url, key);
	}

	/** A GET of the url, its reply as it came. */
	default String parseResponse(String url) {
		return postForm(url, null);
	}
}
