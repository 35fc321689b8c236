package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.data.ReceiverHelper;

/** Registers a receiver of the broadcast the SDK sends when a login ends ("action_login_finish"). */
public class LoginBroadcast {
	public static final String ACTION = "action_login_finish";

	public static void register(Context context, BroadcastReceiver receiver) {
		ReceiverHelper.register(context, receiver, ACTION);
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		ReceiverHelper.unregister(context, receiver);
	}
}
