package com.qihoo.gamecenter.sdk.login.plugin.request;

/** Receives the code that an SMS code request gave (null: none). */
public interface SmsCodeCallback {
	void onSmsCode(String smsCode);
}
