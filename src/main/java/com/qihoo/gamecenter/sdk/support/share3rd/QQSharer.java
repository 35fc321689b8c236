package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/** Shares to QQ friends or Qzone through the QQ app. */
public class QQSharer extends AppSharer {
	private static QQSharer api;

	private QQSharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback, "com.tencent.mobileqq");
	}

	public static QQSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		api = new QQSharer(context, shareKey, callback);
		return api;
	}

	/** The sharer that waits for QQ's answer. */
	public static QQSharer getApi() {
		return api;
	}
}
