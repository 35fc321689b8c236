/*
 * Adapts ChannelCallback events to a StackListener: send results are routed by the message's op
 * property, received messages by their opcode, and connect and disconnect events pass straight
 * through.
 */
package com.qihoo.pushsdk.protocol;

import com.qihoo.pushsdk.interfaces.ChannelCallback;
import com.qihoo.pushsdk.interfaces.StackListener;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 消息分发处理器
 *
 */
public class MessageDispatcher implements ChannelCallback {

    private static final String TAG = "b";

    private StackListener listener;


    @Override
    public void onSendFinished(Object message, boolean success) {
        // Bridges the untyped interface method to the typed overload; the argument must be a
        // PushMessage.
        onSendFinished((PushMessage) message, success);
    }

    public MessageDispatcher(StackListener listener) {
        this.listener = listener;
    }

    public void onSendFinished(PushMessage message, boolean success) {
        LogUtils.v(TAG,"onMessageSendFinished");
        // The op property is parsed as a decimal int, so a missing or non-numeric value throws
        // NumberFormatException. Only ops 0, 2, 5 and 4 are reported; any other send result is
        // ignored.
        int msgType = Integer.parseInt(message.getProperty("op"));
        switch (msgType) {
            case 0:
                listener.onSendPing(message,success);
                break;

            case 2:
                listener.onSendBind(message,success);
                break;

            case 5:
                listener.onSendUnBind(message,success);
                break;
            case 4:
                listener.onSendMsgAck(message,success);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessagesReceived(List message) {
        LogUtils.v(TAG,"onMessageRawRecv");
        if (message != null && !message.isEmpty()) {
            final List messages = message;
            Iterator iterator = messages.iterator();
            while (iterator.hasNext()) {
                PushMessage topLevelMessage = (PushMessage) iterator.next();
                switch (topLevelMessage.getOpCode()) {
                    case 3:
                        listener.onRecvMessage(topLevelMessage);
                        break;
                    case 6:
                        listener.onRecvBindAck(topLevelMessage);
                        break;
                    case 7:
                        listener.onRecvUnbindAck(topLevelMessage);
                        break;
                    case 1:
                        listener.onRecvPong(topLevelMessage);
                        break;
                    case 17:
                        listener.onRecvAliasAck(topLevelMessage);
                        break;
                    case 16:
                        listener.onRecvManufacturerTokenAck(topLevelMessage);
                        break;
                }
            }
        } else {
            LogUtils.e(TAG,"onMessageRawRecv rawMessage is null");
        }

    }

    @Override
    public void onChannelConnected(SocketChannel socketChannel) {
        // Passed through unchanged; the listener receives the connected channel itself.
        listener.onConnected(socketChannel);
    }

    @Override
    public void onChannelDisconnected() {
        LogUtils.d(TAG,"StackProcessor onDisconnected");

        listener.onDisconnected();
    }
}
