package com.qihoo.pushsdk.network;

import java.nio.channels.SocketChannel;

/** A channel registration (type 1) or interest change (type 2) for the selector thread. */
public class PendingChange {
	public final SocketChannel channel;
	public final int type;
	public final int ops;

	public PendingChange(SocketChannel channel, int type, int ops) {
		this.channel = channel;
		this.type = type;
		this.ops = ops;
	}
}
