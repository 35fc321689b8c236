package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;

/** Where the SDK's stats come from: the host app itself, or the SDK loaded as a plug-in. */
public class StatSource {
	public static String getFrom(Context context) {
		return ModuleLauncher.getPluginId() == -1 ? "host" : "plugin";
	}
}
