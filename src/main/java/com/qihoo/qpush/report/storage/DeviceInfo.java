package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** The device and app header sent with each report. */
public class DeviceInfo {
	public static JSONObject get(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("appkey", CommonUtil.getAppKey(context));
			info.put("channel", CommonUtil.getChannel(context));
			info.put("m2", CommonUtil.getDeviceUniqueId(context));
			info.put("os", "android");
			info.put("osv", CommonUtil.getOsVersion(context));
			info.put("model", Build.MODEL);
			info.put("appv", CommonUtil.getVersionName(context));
			info.put("sdkv", "2.4.14s");
			info.put("net", CommonUtil.getNetworkCategory(context));
			info.put("tz", GlobalConfig.getTimeZoneOffsetHours());
		} catch (JSONException e) {
			CommonUtil.logException("DeviceInfo", "", e);
		}
		return info;
	}
}
