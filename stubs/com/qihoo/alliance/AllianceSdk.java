package com.qihoo.alliance;

import android.content.Context;

/**
 * Stand-in for the alliance SDK, which wakes allied apps that carry it. None can be had here, so a
 * start finds no allied app and reports that at once.
 */
public class AllianceSdk {

	public static void start(Context context, AllianceStartCallback callback) {
		callback.onStartSuccess(new AllianceStartResult());
	}
}
