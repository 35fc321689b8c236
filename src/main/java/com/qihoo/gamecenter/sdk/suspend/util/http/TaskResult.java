package com.qihoo.gamecenter.sdk.suspend.util.http;

import org.json.JSONObject;

/**
 * A reply of the signed requests: the agent's wrapper {error_code, error_msg, content} around the
 * server's {errno, errmsg, data}. response is the data, content the server's whole reply; a
 * failure of either layer gives its code and message.
 */
public class TaskResult {
	public String response;
	public String content;
	public int errorCode = -1;
	public String errorMessage;

	public TaskResult(String result) {
		try {
			JSONObject wrapper = new JSONObject(result);
			errorCode = wrapper.optInt("error_code", -1);
			errorMessage = wrapper.optString("error_msg");
			content = wrapper.optString("content");
			if (errorCode == 0) {
				JSONObject reply = new JSONObject(content);
				errorCode = reply.optInt("errno", -1);
				errorMessage = reply.optString("errmsg");
				response = reply.optString("data", null);
			}
		} catch (Exception e) {
			errorCode = -1;
			errorMessage = String.valueOf(e);
		}
	}
}
