package com.qihoo.gamecenter.sdk.common.validate;

import android.content.Context;

/** The login cookies of {@link CurrentUser}, with the user name and nickname the login request gives. */
public class CookieManager2 {
	private static String username;
	private static String nickname;

	public static String[] getCookies() {
		return CurrentUser.getCookies();
	}

	public static boolean saveCookies(String[] cookies) {
		return CurrentUser.saveCookies(cookies);
	}

	public static String getCookieHeader() {
		return DefaultCookies.getDefault();
	}

	public static void clearCookies(Context context) {
		CurrentUser.clearCookies();
	}

	public static String getQid() {
		return DefaultCookies.getQid();
	}

	public static void setUsername(String name) {
		username = name;
		CurrentUser.setUserName(name);
	}

	public static void setNickname(String name) {
		nickname = name;
	}
}
