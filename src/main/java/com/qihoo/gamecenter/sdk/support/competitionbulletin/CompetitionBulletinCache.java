package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** The competition bulletin's cache: no behaviour in the first commit (README). */
public class CompetitionBulletinCache {
	private static final CompetitionBulletinCache instance = new CompetitionBulletinCache();

	public static CompetitionBulletinCache getInstance() {
		return instance;
	}

	public void clear() {
	}
}
