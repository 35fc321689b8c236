package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;

/** Receives a login task's result (the reply's content, or null when the request failed), on the main thread. */
public interface ServiceLoginCallback {
	void onLoginResult(String result, Context context);
}
