package com.qihoo.pushsdk.interfaces;

import java.nio.channels.SocketChannel;
import java.util.List;

/** What SocketLoop reports about its channel. */
public interface ChannelCallback {
	void onSendFinished(Object message, boolean success);

	void onMessagesReceived(List messages);

	void onChannelConnected(SocketChannel socketChannel);

	void onChannelDisconnected();
}
