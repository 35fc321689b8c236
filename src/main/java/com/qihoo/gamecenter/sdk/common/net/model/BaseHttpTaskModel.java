package com.qihoo.gamecenter.sdk.common.net.model;

import com.qihoo.gamecenter.sdk.common.https.request.ApiResponse;
import com.qihoo.gamecenter.sdk.common.https.request.RequestHook;

import java.util.Map;

/** A request's hooks: it may change the params before the request and receives the result. */
public abstract class BaseHttpTaskModel extends RequestHook {
	public Map processExtraParams(Map params) {
		return params;
	}

	public void onStart() {
	}

	public abstract void deliverResult(HttpResult result);

	@Override
	public void onResponse(ApiResponse response) {
		deliverResult(response instanceof HttpResult ? (HttpResult) response : null);
	}
}
