package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

/**
 * Registers the floating icon's receivers for the app's own broadcasts; the one-receiver form is
 * the stat receiver ("360floatsdk.stat.action").
 */
public class ReceiverHelper {
	public static final String STAT_ACTION = "360floatsdk.stat.action";

	public static void register(Context context, BroadcastReceiver receiver) {
		register(context, receiver, STAT_ACTION);
	}

	public static void register(Context context, BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/** A receiver that is not registered is left alone. */
	public static void unregister(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			DebugLog.log("ReceiverHelper", e);
		}
	}
}
