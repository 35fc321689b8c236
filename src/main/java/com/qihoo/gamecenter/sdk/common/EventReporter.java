package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

import java.util.HashMap;

/** The pay flow's stat events (start, end, success, reason), as {@link ModuleLauncher#launch} events. */
public class EventReporter {
	public static void report(Activity activity, boolean fromHost, String event, boolean finished, boolean success,
			String reason) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("from", fromHost ? "host" : "plugin");
		data.put("finished", String.valueOf(finished));
		data.put("success", String.valueOf(success));
		if (reason != null) {
			data.put("reason", reason);
		}
		ModuleLauncher.launch(activity, event, data);
	}
}
