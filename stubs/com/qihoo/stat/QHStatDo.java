package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the host's statistics SDK (com.qihoo.stat), which can't be had: an event is only
 * logged.
 */
public class QHStatDo {
	public static void event(Context context, String event, Map params) {
		event(event, params);
	}

	public static void event(String event, Map params) {
		Log.d("QHStatDo", event + " " + params);
	}
}
