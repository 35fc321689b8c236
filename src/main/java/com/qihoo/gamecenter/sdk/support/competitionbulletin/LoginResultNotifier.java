package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/** Told the login's result by the pay part's login bridge; the first commit names no one to pass it on to (README). */
public class LoginResultNotifier {
	private static final LoginResultNotifier instance = new LoginResultNotifier();

	public static LoginResultNotifier getInstance() {
		return instance;
	}

	public void notifyLoginResult(boolean success, String message) {
		Log2.debug("LoginResultNotifier", success, " ", message);
	}
}
