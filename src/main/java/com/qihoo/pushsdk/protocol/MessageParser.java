/*
 * Turns one connection's byte stream into PushMessages, coping with messages that are split across
 * reads or packed together in one. decode appends each chunk to a static 5 MiB receive buffer,
 * then parseMessages walks it, using the buffer position itself as parse state: 0 header, 4
 * property length, 6 properties, beyond that the data section. After each complete message the
 * buffer is sliced so the next message again starts at position 0. keepUnparsed then moves any
 * trailing partial message to the front of the receive buffer, so the next decode re-parses it
 * from its header.
 */
package com.qihoo.pushsdk.protocol;

import com.qihoo.pushsdk.interfaces.MessageDecoder;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 说明:QPush协议数据解析类
 *
 */
public class MessageParser implements MessageDecoder {

    private static final String TAG = "a";

    /**
     * Shared by every instance; limit marks the end of appended, unconsumed bytes, and the static
     * block starts it empty so the first append writes at index 0.
     */
    private static ByteBuffer receiveBuffer = ByteBuffer.allocate(5 * 1024 * 1024);

    static {
        //limit 表示已追加的数据末尾，初始为空
        receiveBuffer.limit(0);
    }

    @Override
    public List decode(ByteBuffer buffer, int size) {
        return parseMessages(appendToBuffer(buffer, size)) ;
    }

    /**
     * 消息格式（按解析顺序）:
     * 版本号(16) | 操作码(16) | 属性长度(16) | 属性("key:value"，以\n分隔)
     * 部分操作码之后还有数据段: 数据长度(32)，随后若干项: long(64) | int(32) | 长度(32) | 内容
     */
    private List parseMessages(ByteBuffer buffer) {

      List messages = new ArrayList();

        try {
            short version = 5;
            short opCode = 0;
            int propertyLength = 0;
            boolean propertiesDone = false;
            PushMessage message = null;

            // Each pass handles the step chosen by position. A message whose property length is
            // zero is still at position 6 after its properties, so propertiesDone routes that case
            // to the data branch instead of parsing properties again; with length 10 the position
            // afterwards is 16 and falls to default directly.
            while (buffer.hasRemaining()) {

                switch (propertiesDone && buffer.position() == 6 ? -1 : buffer.position()) {
                    case 0:

                        // Fewer than 4 bytes means an incomplete header; parsing stops and the
                        // bytes stay buffered.
                        if (buffer.remaining() < 4) {
                            return messages;
                        }

                        propertiesDone = false;
                        version = buffer.getShort();
                        LogUtils.v(TAG,"version:" + version);
                        //获取操作码
                        opCode = buffer.getShort();
                        LogUtils.v(TAG,"opCode:" + opCode);
                        message = new PushMessage(version,opCode);
                        LogUtils.v(TAG, String.format(Locale.ENGLISH,"new message version:%d,opCode:%d", version, opCode));
                        // Only version 5 with opcode 0 to 20 is accepted; anything else empties
                        // the receive buffer and throws, and the catch below returns the messages
                        // found so far. Opcode 1 is a bare 4-byte header with no properties, so it
                        // is complete here.
                        if (opCode >= 0 && opCode <= 20 && version == 5) {
                            if (opCode == 1) {
                                message.putProperty("op", String.valueOf(1));

                                messages.add(message);

                                if (buffer.hasRemaining()) {
                                    // slice makes the bytes after this message a new buffer on the
                                    // same array starting at position 0, restarting the
                                    // position-driven parse for the next message.
                                    buffer = buffer.slice();
                                    buffer.position(0);
                                } else {
                                    reset();
                                }

                            }
                        } else {
                            reset();
                            throw new IllegalArgumentException(String.format(Locale.ENGLISH,"opCode:%d is incorrect", opCode));
                        }

                        break;
                    case 4:

                        if (buffer.remaining() >= 2) {
                            // Masked so the 16-bit length reads as unsigned: bytes FF FE give
                            // 65534, not -2.
                            propertyLength = buffer.getShort() & 0xFFFF;
                        } else {
                            return messages;
                        }

                        break;
                    case 6:
                        //属性域

                        if (message == null) {
                            message = new PushMessage(version, opCode);
                        }
                        //填充操作码
                        message.putProperty("op", String.valueOf(opCode));

                        // If the properties are not all buffered yet, parsing stops and the next
                        // decode starts again from this message's header.
                        if (buffer.remaining() >= propertyLength) {
                            byte[] dst = new byte[propertyLength];
                            buffer.get(dst);
                            propertiesDone = true;

                            String propContent = new String(dst, 0, propertyLength, Charset.defaultCharset());

                            LogUtils.v(TAG, "propContent : " + propContent);

                            String[] propItems = propContent.split("\n");
                            String property;
                            for (int i = 0; i < propItems.length; i++) {
                                try {
                                    // This re-decoded copy is only logged; key and value below
                                    // come from the raw item.
                                    property = new String(propItems[i].getBytes(), "UTF-8");
                                } catch (Exception e) {
                                    property = new String(propItems[i].getBytes());
                                }

                                LogUtils.v(TAG, String.format("push message property:%s",property));

                                // Split at the first colon only, so a value may contain colons:
                                // a:b:c gives key a and value b:c. Keys beginning with addr are
                                // stored only with a value; other keys without a colon get an
                                // empty value.
                                String[] fields = propItems[i].split(":", 2);
                                if (fields[0].startsWith("addr")) {
                                    if (fields.length == 2) {//值本身可能带有冒号
                                        message.putProperty(fields[0], fields[1]);
                                    }
                                }else {
                                    if (fields.length == 2) {//key:value 形式的属性
                                        message.putProperty(fields[0], fields[1]);
                                    } else if (fields.length == 1) {
                                        message.putProperty(fields[0], "");//只有键，没有值
                                    }
                                }

                            }

                            LogUtils.d(TAG, "message parser : " + message.toString());

                            // These opcodes end after their properties; every other one needs a
                            // data section whose 4-byte length the default branch reads on the
                            // next pass.
                            if (opCode == 6 || opCode == 7 || opCode == 9
                                    || opCode == 4 || opCode == 16 || opCode == 17) {
                                //没有数据域
                                messages.add(message);
                                if (buffer.hasRemaining()) {
                                    buffer = buffer.slice();
                                    buffer.position(0);
                                } else {
                                    reset();
                                }
                            } else {
                                //数据域
                                if (buffer.remaining() >= 4) {
                                    continue;
                                } else {
                                    return messages;
                                }
                            }
                        } else {
                            return messages;
                        }

                        break;
                    default:
                        //数据域
                        if (buffer.position() >= 6 && buffer.remaining() >= 4) {
                            LogUtils.d(TAG, String.format(Locale.ENGLISH, "property length:%d,position:%d,length:%d",
                                    propertyLength, buffer.position(), buffer.limit()));
                            int dataLength = buffer.getInt();
                            // A zero data length completes the message with no items.
                            if (dataLength == 0) {
                                //空数据域，消息到此结束
                                messages.add(message);
                                if (buffer.hasRemaining()) {
                                    buffer = buffer.slice();
                                    buffer.position(0);
                                    continue;
                                }
                                reset();
                                return messages;
                            }
                            // The items are parsed only once the whole data section is buffered;
                            // otherwise parsing stops to wait for more bytes.
                            if (dataLength > 0 && buffer.remaining() >= dataLength) {
                                int itemLength;
                                //每一项的头部为 16 个字节
                                for (int consumed = 0; buffer.remaining() > 16 && consumed < dataLength; consumed += 16 + itemLength) {
                                    long dataId = buffer.getLong();
                                    int dataType = buffer.getInt();
                                    itemLength = buffer.getInt();
                                    if (buffer.remaining() < itemLength || itemLength <= 0) {
                                        break;
                                    }
                                    byte[] dataBytes = new byte[itemLength];
                                    buffer.get(dataBytes);
                                    message.addData(new MessageData(dataId, dataType, dataBytes));
                                }
                                if (buffer.hasRemaining()) {
                                    buffer = buffer.slice();
                                    buffer.position(0);
                                    messages.add(message);
                                    continue;
                                }
                                if (message != null) {
                                    reset();
                                    messages.add(message);
                                }
                                return messages;
                            }
                        }
                        return messages;

                }

            }

        } catch (Exception e) {
            // Any failure, such as a rejected header, discards every buffered byte; messages
            // already parsed are still returned.
            reset();
        } finally {
            // Always compacts, so a partial message after sliced ones is kept for the next call.
            keepUnparsed(buffer);
        }

        return messages;
    }

    /**
     * 已解析的完整消息从接收缓冲区移除，只留下未读完的消息
     */
    private synchronized void keepUnparsed(ByteBuffer rest) {
        // A slice's arrayOffset is the index in the shared array where the first unconsumed
        // message begins, because each slice adds its position to its parent's offset. Example:
        // with 30 bytes buffered and a 12-byte message consumed, bytes 12 to 29 move to 0 to 17
        // and the limit becomes 18. Offset 0 means nothing was consumed, and a reset buffer has
        // limit 0, so nothing moves.
        int start = rest.arrayOffset();
        if (start > 0 && receiveBuffer.limit() > start) {
            byte[] buf = receiveBuffer.array();
            int length = receiveBuffer.limit() - start;
            System.arraycopy(buf, start, buf, 0, length);
            receiveBuffer.limit(length);
        }
    }


    @Override
    public synchronized void reset() {
        // Empties the receive buffer; bytes of any partial message are discarded.
        receiveBuffer.position(0);
        receiveBuffer.limit(0);
    }

    private synchronized ByteBuffer appendToBuffer(ByteBuffer buffer, int len) {

        // Appends after the existing data: position moves to the old limit and the limit grows by
        // len. If the total would pass the 5 MiB capacity, limit throws IllegalArgumentException.
        receiveBuffer.position(receiveBuffer.limit());

        receiveBuffer.limit(receiveBuffer.limit() + len);

        // Copies from index 0 of the source's backing array, whatever its position.
        receiveBuffer.put(buffer.array(), 0, len);

        // Parsing always starts from the oldest unconsumed byte.
        receiveBuffer.position(0);

        byte[] buf = receiveBuffer.array();

        LogUtils.v(TAG,"!===start==append======================!");
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Logs every buffered byte as a signed decimal at verbose level.
        for (int i = 0; i < receiveBuffer.limit(); i++) {
            sb.append(buf[i] + ",");
        }
        sb.append("]");
        LogUtils.v(TAG,sb.toString());
        LogUtils.v(TAG,"!===end==append======================!");

        return receiveBuffer;
    }
}
