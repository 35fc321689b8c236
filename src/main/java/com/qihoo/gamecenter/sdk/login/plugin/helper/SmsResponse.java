package com.qihoo.gamecenter.sdk.login.plugin.helper;

/** The reply to a request for an SMS code. */
public class SmsResponse extends ServerResult {
	public String getSmsCode() {
		return json == null ? null : json.optString("smscode", null);
	}
}
