package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;

import java.util.HashMap;

/** Reports a floating icon event with the id of the menu item it concerns. */
public class EventReporter {
	public static void report(String event, String id, Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id == null ? "" : id);
		ErrorReporter.reportEvent(context, event, params);
	}
}
