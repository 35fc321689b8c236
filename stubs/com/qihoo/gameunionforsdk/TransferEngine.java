package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * Stand-in for the game-union plugin (the game centre's own plugin that shows its pages inside a
 * game), which can't be had: it takes the caller's account values and opens the page it is handed
 * in the device's browser.
 */
public class TransferEngine {
	private static HashMap<String, String> values = new HashMap<String, String>();

	public static void intStance(HashMap<String, String> params) {
		values = params;
	}

	public static void dotransferForSdk(Context context, String url, String param) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("param", param);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
