package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** The competition bulletin's notifier: no behaviour in the first commit (README). */
public class CompetitionBulletinNotifier {
	private static final CompetitionBulletinNotifier instance = new CompetitionBulletinNotifier();

	public static CompetitionBulletinNotifier getInstance() {
		return instance;
	}

	public void setStopped(boolean stopped) {
	}
}
