package com.qihoo.gamecenter.sdk.support.url;

import android.content.Context;

/** The forum page the BBS functions (2057, 2090) open: quit.PageUrlBuilder's BBS address. */
public class PageUrlBuilder {

	public static String buildPageUrl(Context context) {
		return com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder.getBbsUrl(context);
	}
}
