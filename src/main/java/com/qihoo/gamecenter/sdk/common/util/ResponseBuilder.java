package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONObject;

/** Wraps a reply as {error_code, error_msg, content}, the form the SDK's tasks parse. */
public class ResponseBuilder {
	public static String build(int code, String msg, String content) {
		JSONObject json = new JSONObject();
		try {
			json.put("error_code", code);
			json.put("error_msg", msg == null ? "" : msg);
			JSONObject inner = toJson(content);
			json.put("content", inner != null ? inner : (content == null ? "" : content));
		} catch (Exception e) {
			CommonLog.error("ResponseBuilder", e);
		}
		return json.toString();
	}

	/** The text as a JSON object, or null if it is none. */
	public static JSONObject toJson(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}
}
