/*
 * Reads JSON values without throwing: a missing key, a wrong type or any other exception leaves
 * the fallback, which is def for optInt and null for optString. removeUnderscores deletes every
 * underscore, so "a_b_c" becomes "abc".
 */
package com.pribetra.plugin.util;

import org.json.JSONObject;

public class JsonUtils {
	public static int optInt(JSONObject json, String key, int def) {
		int ret = def;
		try {
			if (json.has(key))
				ret = json.getInt(key);
		} catch (Exception e) {
		}
		return ret;
	}
	public static String removeUnderscores(String str) {
		str=str.replace("_", "");
		return str;
	}
	public static String optString(JSONObject json, String key) {
		String ret = null;
		try {
			if (json.has(key))
				ret = json.getString(key);
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * Falls back to true, not false, so a missing or unreadable flag counts as on.
	 */
	public static boolean optBoolean(JSONObject json, String key) {
		boolean ret = true;
		try {
			if (json.has(key))
				ret=json.getBoolean(key);
		} catch (Exception e) {
		}
		return ret;
	}
}
