package com.qihoo.gamecenter.sdk.login.plugin.helper;

import org.json.JSONObject;

/** A server reply as the login checks read it: the raw text, its decoded content, its JSON and errno. */
public class ServerResult {
	public String rawResponse;
	public String content;
	public JSONObject json;
	public int errno = -1;

	/** The reply's errmsg, else its content. */
	public String getErrorMessage() {
		if (json != null && json.has("errmsg")) {
			return json.optString("errmsg");
		}
		return content;
	}
}
