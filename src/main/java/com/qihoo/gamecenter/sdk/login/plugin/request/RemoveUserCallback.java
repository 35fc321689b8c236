package com.qihoo.gamecenter.sdk.login.plugin.request;

/** Learns whether the account service logged a user out, on a worker thread. */
public interface RemoveUserCallback {
	void onUserRemoved(boolean removed, String account);
}
