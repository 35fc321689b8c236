package com.qihoo.gamecenter.sdk.common;

/** The SDK's version, as its requests and user agent report it. */
public final class SDKVersion {
	public static final int SDK_NEW_VERSION_CODE = 1100;
	public static final String SDK_NEW_VERSION_NAME = "1.1.0";
	public static final int PLUGIN_VERSION_CODE = 0;

	private SDKVersion() {
	}
}
