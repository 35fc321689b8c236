package com.qihoo.pushsdk.message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One QPush v5 message: version, op code, "key:value" properties and, for the ops that carry one,
 * a data section of items. toByteBuffer encodes the frame that MessageParser reads.
 */
public class PushMessage {
	private final short version;
	private final short opCode;
	private final Map properties = new LinkedHashMap();
	private final List dataList = new ArrayList();
	/** The encoded frame; SocketLoop writes it again after a partial write, so it is kept. */
	private ByteBuffer frame;

	public PushMessage(short version, short opCode) {
		this.version = version;
		this.opCode = opCode;
		putProperty("op", String.valueOf(opCode));
	}

	public void putProperty(String key, String value) {
		properties.put(key, value);
		frame = null;
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public int getOpCode() {
		return opCode;
	}

	public int getType() {
		return opCode;
	}

	public String getMessageId(String defaultId) {
		String id = getProperty("msgid");
		return id == null ? defaultId : id;
	}

	public void addData(MessageData data) {
		dataList.add(data);
		frame = null;
	}

	public List getDataList() {
		return dataList;
	}

	/** Ops that MessageParser reads without a data section (1 has no properties either). */
	private boolean hasDataSection() {
		return opCode != 1 && opCode != 4 && opCode != 6 && opCode != 7 && opCode != 9
				&& opCode != 16 && opCode != 17;
	}

	public synchronized ByteBuffer toByteBuffer() {
		if (frame != null) {
			return frame;
		}
		StringBuilder props = new StringBuilder();
		for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry) it.next();
			props.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		}
		byte[] propBytes = props.toString().getBytes(Charset.forName("UTF-8"));
		int dataLength = 0;
		for (int i = 0; i < dataList.size(); i++) {
			dataLength += 16 + ((MessageData) dataList.get(i)).getData().length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(10 + propBytes.length + dataLength);
		buffer.putShort(version).putShort(opCode);
		if (opCode != 1) {
			buffer.putShort((short) propBytes.length).put(propBytes);
		}
		if (hasDataSection()) {
			buffer.putInt(dataLength);
			for (int i = 0; i < dataList.size(); i++) {
				MessageData data = (MessageData) dataList.get(i);
				buffer.putLong(data.getId()).putInt(data.getType()).putInt(data.getData().length).put(data.getData());
			}
		}
		buffer.flip();
		frame = buffer;
		return frame;
	}

	@Override
	public String toString() {
		return "PushMessage{version=" + version + ", op=" + opCode + ", properties=" + properties
				+ ", data=" + dataList.size() + "}";
	}
}
