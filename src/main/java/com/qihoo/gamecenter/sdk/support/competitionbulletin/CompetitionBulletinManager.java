package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * The competition bulletin, as the floating icon's menu opens it. The first commit gives it no page
 * (README): show only logs where it was asked from.
 */
public class CompetitionBulletinManager {
	private static final CompetitionBulletinManager instance = new CompetitionBulletinManager();

	public static CompetitionBulletinManager getInstance() {
		return instance;
	}

	public void show(Context context, String from) {
		Log2.debug("CompetitionBulletin", "show from ", from);
	}

	public void release() {
	}
}
