package com.qihoo.pushsdk.interfaces;

import com.qihoo.pushsdk.message.PushMessage;

import java.nio.channels.SocketChannel;

/** The push protocol's events, as MessageDispatcher routes them. */
public interface StackListener {
	void onSendPing(PushMessage message, boolean success);

	void onSendBind(PushMessage message, boolean success);

	void onSendUnBind(PushMessage message, boolean success);

	void onSendMsgAck(PushMessage message, boolean success);

	void onRecvMessage(PushMessage message);

	void onRecvBindAck(PushMessage message);

	void onRecvUnbindAck(PushMessage message);

	void onRecvPong(PushMessage message);

	void onRecvAliasAck(PushMessage message);

	void onRecvManufacturerTokenAck(PushMessage message);

	void onConnected(SocketChannel socketChannel);

	void onDisconnected();
}
