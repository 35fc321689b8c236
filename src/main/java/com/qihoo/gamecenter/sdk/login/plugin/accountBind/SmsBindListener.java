package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/** Receives the uplink SMS bind's result: "result" holds its JSON. */
public interface SmsBindListener {
	void onBindResult(Map<String, Object> result);
}
