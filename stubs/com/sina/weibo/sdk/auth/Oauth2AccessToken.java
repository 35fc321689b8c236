package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the Sina Weibo SDK: an access token with its user and expiry (ms since the epoch). */
public class Oauth2AccessToken {
	private final String token;
	private final String uid;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String uid, long expiresTime) {
		this.token = token;
		this.uid = uid;
		this.expiresTime = expiresTime;
	}

	/** The token of an authorisation result: access_token, uid and expires_in (seconds). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
		}
		return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"),
				System.currentTimeMillis() + expiresIn * 1000);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
