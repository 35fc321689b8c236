package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.data.ReceiverHelper;

/** Registers the receiver of the message broadcasts that SuspendServiceManager handles. */
public class FloatBroadcastRegistry {
	private static final String[] ACTIONS = {"action_receive_new_service_message", "action_receive_new_system_message",
			"action_receive_new_benefit_message", "action_receive_new_strategy_message", "action_no_new_service_message",
			"action_no_new_system_message", "action_receive_new_paysale_message", "action_no_new_paysale_message",
			"action_receive_new_mygift_message", "action_no_new_mygift_message", "action_no_new_mygift_message_more"};

	public static void register(Context context, BroadcastReceiver receiver) {
		ReceiverHelper.register(context, receiver, ACTIONS);
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		ReceiverHelper.unregister(context, receiver);
	}
}
