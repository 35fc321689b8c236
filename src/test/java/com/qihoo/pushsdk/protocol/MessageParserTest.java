package com.qihoo.pushsdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.message.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {
	private static byte[] frame(PushMessage message) {
		ByteBuffer b = message.toByteBuffer().duplicate();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		return bytes;
	}

	private static List decode(MessageParser parser, byte[] all, int from, int to) {
		byte[] chunk = new byte[to - from];
		System.arraycopy(all, from, chunk, 0, chunk.length);
		return parser.decode(ByteBuffer.wrap(chunk), chunk.length);
	}

	@Test
	public void splitsFramesAlsoAcrossReads() {
		PushMessage ack = new PushMessage((short) 5, (short) 6);
		ack.putProperty("msgid", "a1");
		PushMessage msg = new PushMessage((short) 5, (short) 3);
		msg.putProperty("msgid", "m1");
		msg.addData(new MessageData(7L, 1, "hello".getBytes()));
		PushMessage empty = new PushMessage((short) 5, (short) 3);
		empty.putProperty("msgid", "m2");
		byte[] a = frame(ack), m = frame(msg), e = frame(empty);
		byte[] all = new byte[a.length + m.length + e.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(m, 0, all, a.length, m.length);
		System.arraycopy(e, 0, all, a.length + m.length, e.length);

		MessageParser parser = new MessageParser();
		parser.reset();
		int cut = a.length + 9;
		List first = decode(parser, all, 0, cut);
		assertEquals(1, first.size());
		assertEquals("a1", ((PushMessage) first.get(0)).getProperty("msgid"));

		List rest = decode(parser, all, cut, all.length);
		assertEquals(2, rest.size());
		PushMessage got = (PushMessage) rest.get(0);
		assertEquals(3, got.getOpCode());
		assertArrayEquals("hello".getBytes(), ((MessageData) got.getDataList().get(0)).getData());
		assertEquals("m2", ((PushMessage) rest.get(1)).getProperty("msgid"));
	}

	@Test
	public void readsAFrameWithNoPropertiesAndValuesWithColons() {
		PushMessage ack = new PushMessage((short) 5, (short) 6);
		ack.putProperty("url", "http://h/p");
		byte[] a = frame(ack);
		byte[] all = new byte[6 + a.length];
		all[1] = 5;
		all[3] = 6;
		System.arraycopy(a, 0, all, 6, a.length);
		MessageParser parser = new MessageParser();
		parser.reset();
		List got = parser.decode(ByteBuffer.wrap(all), all.length);
		assertEquals(2, got.size());
		assertEquals("http://h/p", ((PushMessage) got.get(1)).getProperty("url"));
	}

	@Test
	public void dropsAFrameWithABadOpCodeAndGoesOn() {
		MessageParser parser = new MessageParser();
		parser.reset();
		byte[] bad = frame(new PushMessage((short) 5, (short) 42));
		assertEquals(0, parser.decode(ByteBuffer.wrap(bad), bad.length).size());
		byte[] pong = frame(new PushMessage((short) 5, (short) 1));
		List next = parser.decode(ByteBuffer.wrap(pong), pong.length);
		assertEquals(1, ((PushMessage) next.get(0)).getOpCode());
	}
}
