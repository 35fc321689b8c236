package com.sina.weibo.sdk.auth;

/** Stand-in for the Sina Weibo SDK (which can't be had): the outcome of an authorisation. */
public interface WbAuthListener {
	void onSuccess(Oauth2AccessToken token);

	void cancel();

	void onFailure(WbConnectErrorMessage error);
}
