package com.qihoo.pushsdk.cx;

import android.content.Context;

import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/** The push client's build settings. */
public class PushClientConfig {
	private static final String SDK_VERSION = "5";
	private static final boolean TEST_SERVER = false;

	public static boolean isIsTestServer() {
		return TEST_SERVER;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static boolean isSupportOpenApi(Context context) {
		return SharePreferenceUtils.getInstance(context).getSupportOpenApi();
	}
}
