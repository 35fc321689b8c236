package com.cloudplay.messagesdk;

import android.util.Log;

/**
 * Stand-in for the outside message SDK (in-app messages per package and business id). It can't be
 * had; init records the app and logs, and nothing is pushed.
 */
public class MessageSDK {
	private final String packageName;
	private final String bid;
	private boolean debug;

	private MessageSDK(String packageName, String bid) {
		this.packageName = packageName;
		this.bid = bid;
	}

	public static MessageSDK init(String packageName, String bid) {
		Log.i("MessageSDK", "init " + packageName + " bid=" + bid);
		return new MessageSDK(packageName, bid);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
