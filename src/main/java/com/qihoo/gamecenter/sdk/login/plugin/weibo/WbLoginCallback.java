package com.qihoo.gamecenter.sdk.login.plugin.weibo;

/** Receives the outcome of a Weibo authorisation. */
public interface WbLoginCallback {
	void onResult(WbAuthResult result);
}
