package com.qihoo.gamecenter.sdk.common.net.model;

public interface HttpTaskCallback {
	void onResult(HttpResult result);
}
