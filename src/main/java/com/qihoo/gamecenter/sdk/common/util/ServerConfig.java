package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.validate.DefaultCookies;

import java.net.URL;

/**
 * Where the SDK's servers are. The system property "qihoo.server" (a base URL such as
 * http://127.0.0.1:8361) points every server host at that one server, and gives the heartbeat its
 * address; unset, the hosts stay as the code names them and no heartbeat is sent.
 */
public class ServerConfig {
	public static final String SERVER_PROPERTY = "qihoo.server";

	private static String server() {
		return System.getProperty(SERVER_PROPERTY, "");
	}

	/** The url on the set server (same path and query), or the url itself. */
	public static String redirect(String url) {
		String server = server();
		if (server.isEmpty() || url == null) {
			return url;
		}
		try {
			String authority = new URL(url).getAuthority();
			return server + url.substring(url.indexOf(authority, url.indexOf("://") + 3) + authority.length());
		} catch (Exception e) {
			return url;
		}
	}

	public static String getBaseUrl(Context context) {
		return server().isEmpty() ? "" : server() + "/sdk/heartbeat";
	}

	public static String getBid(Context context) {
		return AppConfig.getAppId(context);
	}

	public static String getHeartbeatParams(Context context) {
		return params(context, "heartbeat");
	}

	public static String getPaymentParams(Context context) {
		return params(context, "pay");
	}

	private static String params(Context context, String type) {
		return "type=" + type + "&appkey=" + AppConfig.getAppKey(context) + "&qid=" + DefaultCookies.getQid()
				+ "&ts=" + System.currentTimeMillis();
	}
}
