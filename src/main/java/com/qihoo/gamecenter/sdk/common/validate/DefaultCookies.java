package com.qihoo.gamecenter.sdk.common.validate;

/** The login cookies of {@link CurrentUser} as request headers, and what they tell. */
public class DefaultCookies {
	/** The cookie header when a request has none of its own: the user's, or empty. */
	public static String getDefault() {
		String cookies = CurrentUser.getCookieString();
		return cookies == null ? "" : cookies;
	}

	public static String getDefaultCookie() {
		return getDefault();
	}

	public static boolean isLoggedIn() {
		return CurrentUser.hasCookies();
	}

	public static String getQid() {
		return CurrentUser.getUserId();
	}
}
