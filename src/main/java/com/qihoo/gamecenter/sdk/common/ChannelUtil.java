package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

/** The game's channel: {@link AppInfo#getChannel}. */
public class ChannelUtil {
	public static String getChannel(Context context) {
		return AppInfo.getChannel(context);
	}
}
