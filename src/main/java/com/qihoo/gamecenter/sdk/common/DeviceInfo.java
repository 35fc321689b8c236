package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.NetworkTools;

/** The device states the dispatcher reports: 1 = on, 0 = off. */
public final class DeviceInfo {
	private DeviceInfo() {
	}

	public static int getNetState(Context context) {
		return NetworkTools.isNetworkConnected(context) ? 1 : 0;
	}

	public static int getSimState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
	}
}
