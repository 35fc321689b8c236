package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's settings. */
public class SharePreferenceUtils {
	private static SharePreferenceUtils instance;
	private final SharedPreferences prefs;

	private SharePreferenceUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("qpush_settings", Context.MODE_PRIVATE);
	}

	public static synchronized SharePreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharePreferenceUtils(context);
		}
		return instance;
	}

	/** Whether the app uses the open-API dispatch server (plain "ip[:port]" lines). */
	public boolean getSupportOpenApi() {
		return prefs.getBoolean("support_open_api", false);
	}
}
