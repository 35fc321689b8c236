package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

/** The game's app id: {@link AppInfo#getAppId}. */
public class AppIdProvider {
	public static String getAppId(Context context) {
		return AppInfo.getAppId(context);
	}
}
