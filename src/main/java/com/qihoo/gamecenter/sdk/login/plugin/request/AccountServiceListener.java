package com.qihoo.gamecenter.sdk.login.plugin.request;

/** Learns when {@link AccountHelper}'s connection to the account service is settled (connected or not) or lost. */
public interface AccountServiceListener {
	void onAccountServiceConnected(boolean connected);

	void onAccountServiceDisconnected();
}
