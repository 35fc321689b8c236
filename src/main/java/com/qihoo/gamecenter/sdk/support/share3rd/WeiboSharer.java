package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/** Shares to Sina Weibo through the Weibo app. */
public class WeiboSharer extends AppSharer {

	private WeiboSharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback, "com.sina.weibo");
	}

	public static WeiboSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		return new WeiboSharer(context, shareKey, callback);
	}
}
