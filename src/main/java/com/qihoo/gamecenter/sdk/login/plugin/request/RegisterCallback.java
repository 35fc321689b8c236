package com.qihoo.gamecenter.sdk.login.plugin.request;

import java.util.Map;

/** Receives the uplink SMS register's result: "result" holds its JSON. */
public interface RegisterCallback {
	void onResult(Map result);
}
