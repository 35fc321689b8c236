package com.qihoo.qpush.report.network;

import android.content.Context;

import com.qihoo.qpush.report.storage.CommonUtil;

/** The network category, read once and kept until an upload has run. */
public class NetworkState {
	private static Integer category;

	public static synchronized int getNetworkCategory(Context context) {
		if (category == null) {
			category = CommonUtil.getNetworkCategory(context);
		}
		return category;
	}

	public static synchronized void flushPending() {
		category = null;
	}
}
