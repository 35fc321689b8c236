package com.qihoo.gamecenter.sdk.suspend.util;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/** The floating icon's log, on the SDK's debug switch; errors always print. */
public class DebugLog {
	public static void log(String tag, String msg) {
		DebugFlags.debug("Suspend.", tag, msg);
	}

	public static void log(String tag, Throwable e) {
		DebugFlags.error("Suspend.", tag, e);
	}
}
