package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.utils.LogUtils;

/** Told by SocketLoop each time its network loop starts. */
public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public void onLoopStarted() {
		LogUtils.d("MessageManager", "network loop started");
	}
}
