package com.qihoo.gamecenter.sdk.login.plugin.request;

/** Receives the user list that {@link AccountHelper} fetched. */
public interface UserListListener {
	void onGotUserList(String[] userList);
}
