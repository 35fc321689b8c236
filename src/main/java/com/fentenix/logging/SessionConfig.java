package com.fentenix.logging;

/** The session's ids and its timeout. */
public class SessionConfig {
	public static String appId;
	public static String reportAppId;
	public static String channel;
	private static final SessionConfig instance = new SessionConfig();
	private long timeout = 30000L;

	public static SessionConfig getInstance() {
		return instance;
	}

	public void setTimeout(long milliseconds) {
		timeout = milliseconds;
	}
}
