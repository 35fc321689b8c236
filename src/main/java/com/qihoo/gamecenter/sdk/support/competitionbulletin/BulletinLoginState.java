package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** Whether the user is logged in, as the pay part's login bridge tells the competition bulletin. */
public class BulletinLoginState {
	private static final BulletinLoginState instance = new BulletinLoginState();
	private boolean loggedIn;

	public static BulletinLoginState getInstance() {
		return instance;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
