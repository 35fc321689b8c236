package com.qihoo.gamecenter.sdk.support.quitstart;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder;

/** When the quit page opens, the activity for its next showing is fetched. */
public class QuitStartHandler {

	public static void onQuitStarted(Activity activity) {
		PageUrlBuilder.fetchQuitAds(activity.getApplicationContext());
	}
}
