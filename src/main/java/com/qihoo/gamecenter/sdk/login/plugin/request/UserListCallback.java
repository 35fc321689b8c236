package com.qihoo.gamecenter.sdk.login.plugin.request;

/** Receives the account service's user list (null: none), on a worker thread. */
public interface UserListCallback {
	void onUserList(String[] users);
}
