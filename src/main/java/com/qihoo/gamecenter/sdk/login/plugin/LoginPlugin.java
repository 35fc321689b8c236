package com.qihoo.gamecenter.sdk.login.plugin;

/** The login part's fixed results, as the callbacks receive them. */
public class LoginPlugin {
	public static class Results {
		public static final String BACK_PRESSED = "{\"errno\":-1,\"errmsg\":\"back pressed\"}";
	}

	public static class Status {
		public static final String FAILURE = "{\"errno\":-1,\"errmsg\":\"login failed\"}";
	}
}
