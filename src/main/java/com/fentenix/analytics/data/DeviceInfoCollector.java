package com.fentenix.analytics.data;

import android.os.Build;

import org.json.JSONObject;

/** The device facts put in each report head, when enabled. */
public class DeviceInfoCollector {
	private static final DeviceInfoCollector instance = new DeviceInfoCollector();
	private static boolean enabled;

	public static DeviceInfoCollector getInstance() {
		return instance;
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public JSONObject getDeviceInfo() {
		if (!enabled) {
			return null;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("brand", Build.BRAND);
			jo.put("model", Build.MODEL);
			jo.put("os", Build.VERSION.RELEASE);
			jo.put("sdk", Build.VERSION.SDK_INT);
		} catch (Exception e) {
			// ignore
		}
		return jo;
	}
}
