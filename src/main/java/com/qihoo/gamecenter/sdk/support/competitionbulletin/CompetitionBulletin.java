package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

/**
 * The competition bulletin. The first commit says nothing of which pages are bulletins or how one
 * opens (README), so no URL is taken for one and the forum page shows it.
 */
public class CompetitionBulletin {

	public static boolean isBulletinUrl(String url) {
		return false;
	}

	public static void open(Activity activity, String url) {
		Log2.debug("CompetitionBulletin", "open ", url);
	}
}
