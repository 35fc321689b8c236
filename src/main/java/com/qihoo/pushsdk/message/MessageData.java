package com.qihoo.pushsdk.message;

/** One item of a message's data section. */
public class MessageData {
	private final long id;
	private final int type;
	private final byte[] data;

	public MessageData(long id, int type, byte[] data) {
		this.id = id;
		this.type = type;
		this.data = data;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
