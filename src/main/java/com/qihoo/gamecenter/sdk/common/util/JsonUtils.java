/*
 * Reads single fields from a JSONObject without throwing. A null object, an empty key, an absent
 * key or a value that cannot be converted yields 0 for getInt and "" for getString.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtils {
	public static int getInt(JSONObject json, String key) {
		int ivalue = 0;
		try {
			if (json != null && !TextUtils.isEmpty(key) && json.has(key)) {
				ivalue = json.getInt(key);
			}
		} catch (Exception ex) {
		}
		return ivalue;
	}
	
	public static String getString(JSONObject json, String key) {
		String svalue = "";
		try {
			if (json != null && !TextUtils.isEmpty(key) && json.has(key)) {
				svalue = json.getString(key);
			}
		} catch (Exception ex) {
		}
		return svalue;
	}

	public static String getJsonString(JSONObject json, String key) {
		return getString(json, key);
	}
}
