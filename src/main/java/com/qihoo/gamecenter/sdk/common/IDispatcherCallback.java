package com.qihoo.gamecenter.sdk.common;

/** Receives the JSON result of a function that the SDK dispatched. */
public interface IDispatcherCallback {
	void onFinished(String json);
}
