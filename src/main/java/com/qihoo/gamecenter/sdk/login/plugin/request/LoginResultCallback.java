package com.qihoo.gamecenter.sdk.login.plugin.request;

import org.json.JSONObject;

/** Receives a login request's result: {"errno":0,"data":token,...} or a failure with its errno. */
public interface LoginResultCallback {
	void onResult(JSONObject result);

	boolean isCancelled();
}
