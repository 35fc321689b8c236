package com.qihoo.sdk.report.network;

import com.qihoo.qpush.report.network.NetworkState;

/** This copy's name for NetworkState. */
public class Transport {
	public static void refresh() {
		NetworkState.flushPending();
	}
}
