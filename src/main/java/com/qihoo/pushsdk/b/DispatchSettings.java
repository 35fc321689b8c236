package com.qihoo.pushsdk.b;

/** The dispatch request's app and user, and how many failed servers end a cached list. */
public class DispatchSettings {
	private static final DispatchSettings instance = new DispatchSettings();
	private final int maxFailCount = 3;
	private final String appId = "";
	private final String userId = "";

	public static DispatchSettings getInstance() {
		return instance;
	}

	public int getMaxFailCount() {
		return maxFailCount;
	}

	public String getAppId() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}
}
