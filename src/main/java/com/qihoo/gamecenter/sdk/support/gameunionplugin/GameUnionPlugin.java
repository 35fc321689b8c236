package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.content.Context;

/** The game-union plugin's entry for pages: GameUnionPluginUtils.handleGameUnionUrl. */
public class GameUnionPlugin {

	public static boolean loadUrl(Context context, String url) {
		return GameUnionPluginUtils.handleGameUnionUrl(context, url);
	}
}
