package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/** The competition bulletin's controller: no behaviour in the first commit (README). */
public class CompetitionBulletinController {
	private static final CompetitionBulletinController instance = new CompetitionBulletinController();

	public static CompetitionBulletinController getInstance() {
		return instance;
	}

	public void release() {
	}
}
