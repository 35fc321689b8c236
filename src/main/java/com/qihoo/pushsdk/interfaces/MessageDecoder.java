package com.qihoo.pushsdk.interfaces;

import java.nio.ByteBuffer;
import java.util.List;

/** Turns the bytes read from the channel into messages, keeping an unfinished frame for later. */
public interface MessageDecoder {
	List decode(ByteBuffer buffer, int size);

	void reset();
}
