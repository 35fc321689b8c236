package com.qihoo.net.api.model;

/** Receives the reply of a request sent by a {@link com.qihoo.net.api.BaseApiHandler}. */
public interface ApiRequest {
	void onResult(ApiResponse result);
}
