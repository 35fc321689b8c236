/*
 * Runs a single-threaded NIO selector loop that connects one non-blocking SocketChannel, writes
 * queued PushMessages, passes received bytes to the MessageDecoder, and reports connect,
 * disconnect, receive and send results to a ChannelCallback. start opens the selector, begins a
 * connection and submits run to an executor. Other threads call send, which only queues the
 * message and an interest change under locks and then wakes the selector, so the loop thread alone
 * touches registrations and does I/O. After every select the same loop also scans a queue of
 * TimeoutEvents, which lets SocketLoop act as the TimeoutScheduler for reply deadlines. When run
 * exits, it tears the connection down and reports a disconnect, unless start has replaced the
 * selector or stop has cleared the callback.
 */
package com.qihoo.pushsdk.network;

import com.qihoo.pushsdk.interfaces.ChannelCallback;
import com.qihoo.pushsdk.interfaces.MessageDecoder;
import com.qihoo.pushsdk.message.MessageManager;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.timeout.TimeoutEvent;
import com.qihoo.pushsdk.timeout.TimeoutScheduler;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SocketLoop implements TimeoutScheduler, Runnable {

    private static final String TAG = "b";

    /**
     * Reply deadline used by schedule(PushMessage): 30 * 1000 = 30000 ms.
     */
    private static final long MESSAGE_TIMEOUT = 30 * 1000L;

    /**
     * Each start submits run here as a new task; a loop cancelled by an earlier start may still be
     * finishing on another pool thread, which is why run's finally block checks whether its
     * selector is still current.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ChannelCallback callback;
    private MessageDecoder decoder;

    /**
     * Nulled by closeConnection and reopened by start; run treats a change of this reference as
     * its connection having been replaced.
     */
    private Selector selector;

    private SocketChannel socketChannel;

    /**
     * Handle of the running loop; cancel(true) interrupts its thread.
     */
    private Future loopFuture;

    /**
     * Reused for every read and cleared before each one, so received bytes always begin at array
     * index 0 and one readable event takes at most 1 MiB.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1 * 1024 * 1024);
    /**
     * Registration and interest changes queued by any thread and applied by the loop thread before
     * each select, since registering with a selector from another thread can block while select is
     * in progress. Guarded by its own monitor, which is taken before pendingWrites.
     */
    private final List pendingChanges = new LinkedList();
    /**
     * Outgoing messages per channel in send order; the head of each list is the message being
     * written. Guarded by its own monitor.
     */
    private Map pendingWrites = new HashMap();

    /**
     * Orders TimeoutEvents by deadline: compareEvents returns 1 when lhs's timestamp is at or
     * before rhs's and -1 otherwise, so it never reports two events as equal.
     */
    private static Comparator deadlineComparator = new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEvents((TimeoutEvent) lhs, (TimeoutEvent) rhs);
        }

        public int compareEvents(TimeoutEvent lhs, TimeoutEvent rhs) {
            return lhs.timestamp - rhs.timestamp <= 0 ? 1 : -1;
        }
    };

    /**
     * Pending timeouts, guarded by their own monitor; fireExpiredTimeouts scans every entry, so
     * expiry does not depend on the queue's ordering.
     */
    private final PriorityQueue timeoutQueue = new PriorityQueue() {

        @Override
        public Comparator comparator() {
            return deadlineComparator;
        }
    };

    public SocketLoop(ChannelCallback callback, MessageDecoder decoder) {
        this.callback = callback;
        this.decoder = decoder;
    }

    /**
     * Restarts from scratch: a running loop is interrupted and its channel and selector are
     * closed, which nulls selector so a fresh one is opened below. A failure to open the selector
     * escapes unchecked through sneakyThrow. If the connection cannot be initiated, the callback
     * hears a disconnect and no loop is started.
     */
    public synchronized void start(SocketAddress socketAddress) {
        LogUtils.d(TAG,"startNetworkLoop");

        if (loopFuture != null) {
            loopFuture.cancel(true);
            closeConnection();
        }

        if (selector == null) {
            LogUtils.d(TAG,"Selector.open");
            try {
                selector = Selector.open();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        try {
            initiateConnection(socketAddress);
        } catch (Exception e) {
            closeConnection();
            if (callback != null) {
                callback.onChannelDisconnected();
            }
            return;
        }

        // The loop is submitted only after the connect has been queued as a pending change, so its
        // first pass registers the channel for OP_CONNECT.
        loopFuture = executor.submit(this);
        if(loopFuture==null){
            LogUtils.d(TAG,"start but mFuture == null!! ! ");
        }
        MessageManager.getInstance().onLoopStarted();

    }

    /**
     * Clears the callback before interrupting the loop, so the loop's exit path and any late I/O
     * events report nothing. The channel is closed by run's finally block once the interrupted
     * thread leaves the loop, not here.
     */
    public synchronized void stop() {
        LogUtils.d(TAG,"stopNetworkLoop ");

        callback = null;
        if (loopFuture != null){
            LogUtils.d(TAG,"mFuture!=null");
            loopFuture.cancel(true);
            LogUtils.d(TAG,"mFuture.cancel(true)");
            loopFuture = null;
        }
    }

    /**
     * Opens a non-blocking channel and starts connecting; finishConnection completes the handshake
     * on the loop thread once OP_CONNECT fires. A channel already mid-connect is left alone and no
     * new registration is queued; an older open channel is closed first.
     */
    private void initiateConnection(SocketAddress socketAddress) throws IOException {
        LogUtils.d(TAG,"initiateConnection");
        if (socketChannel != null && socketChannel.isConnectionPending()) {
            LogUtils.d(TAG,"socketChannel.isConnectionPending,ignore try to connection RemoteServer");
            return;
        }
        if (socketChannel != null && socketChannel.isOpen()) {
            socketChannel.close();
        }
        socketChannel = SocketChannel.open();
        socketChannel.configureBlocking(false);
        socketChannel.connect(socketAddress);
        synchronized (pendingChanges) {
            //类型 1：注册通道
            pendingChanges.add(new PendingChange(socketChannel, 1,
                    SelectionKey.OP_CONNECT));
        }
    }

    /**
     * finishConnect returning true reports the channel as connected; false or an IOException
     * reports a disconnect, and an exception also cancels the key. Interest then becomes OP_WRITE,
     * so the first writable event flushes anything send queued during the handshake, and
     * writeToChannel then switches to OP_READ.
     */
    private void finishConnection(SelectionKey key) {
        LogUtils.d(TAG,"finishConnection");
        SocketChannel socketChannel = (SocketChannel) key.channel();
        try {
            boolean connected = socketChannel.finishConnect();
            if (callback != null) {
                if (connected) {
                    callback.onChannelConnected(socketChannel);
                } else {
                    callback.onChannelDisconnected();
                }
            }
        } catch (IOException e) {
            key.cancel();
            if (callback != null) {
                callback.onChannelDisconnected();
            }
            return;
        }
        key.interestOps(SelectionKey.OP_WRITE);
    }

    /**
     * Callable from any thread: the message and an OP_WRITE interest change are queued, then
     * wakeup makes a blocked select return so the loop applies the change at once instead of after
     * up to 1 s. With no selector the message is dropped without any callback. Locks are taken
     * pendingChanges first, then pendingWrites.
     */
    public void send(SocketChannel socketChannel, final PushMessage message) {
        if (selector == null) {
            return;
        }

        synchronized (pendingChanges) {
            //类型 2：修改关注的事件
            pendingChanges
                    .add(new PendingChange(socketChannel, 2, SelectionKey.OP_WRITE));

            synchronized (pendingWrites) {
                List queue = (List) pendingWrites.get(socketChannel);

                if (queue == null) {
                    queue = new ArrayList();
                    pendingWrites.put(socketChannel, queue);
                }
                queue.add(message);
            }
        }

        selector.wakeup();
    }


    /**
     * Each pass applies queued changes, stops if the thread is interrupted or the selector is
     * gone, waits up to 1000 ms in select, fires expired timeouts and handles ready keys. An
     * interrupt from stop or start wakes select, and the check on the next pass ends the loop. Any
     * IOException also ends it, including the ClosedChannelException thrown when the peer closes.
     */
    @Override
    public void run() {
        LogUtils.d(TAG,"begin select run  loop");
        // Kept so the finally block can tell whether start has since swapped in a new selector, in
        // which case that connection belongs to another loop and must not be closed.
        final Selector loopSelector = selector;

        try {
            while (true) {
                synchronized (pendingChanges) {
                    Iterator changes = pendingChanges.iterator();
                    while (changes.hasNext()) {
                        PendingChange change = (PendingChange) changes.next();
                        switch (change.type) {
                            // A type-2 change first updates an existing key and then falls into
                            // case 1; register on an already registered channel likewise just
                            // replaces its interest set.
                            case 2:
                                SelectionKey key = change.channel.keyFor(selector);
                                if (key != null) {
                                    key.interestOps(change.ops);
                                }
                                //随后同样重新注册
                            case 1:
                                change.channel.register(selector, change.ops);
                                break;
                        }
                    }
                    // Cleared while the lock is still held, so nothing send adds can slip in
                    // between applying and clearing.
                    pendingChanges.clear();
                }

                if (Thread.currentThread().isInterrupted() || selector == null) {
                    LogUtils.d(TAG,"Thread.currentThread().isInterrupted()");
                    return;
                }

                // The 1000 ms bound makes timeouts get checked about once a second even when no
                // socket is ready.
                int selectedCount = selector.select(1000);

                // Runs after every select, whether it returned for I/O, a wakeup or the time
                // limit.
                fireExpiredTimeouts();

                if (selectedCount == 0){
                    continue;
                }

                Set selectdKeys = selector.selectedKeys();
                Iterator iterator = selectdKeys.iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = (SelectionKey) iterator.next();
                    // Removed by hand; the selector never removes handled keys from the selected
                    // set itself.
                    iterator.remove();
                    if (!key.isValid()) {
                        LogUtils.d(TAG,"key is not valid");
                    } else if (key.isConnectable()) {
                        finishConnection(key);
                    } else if (key.isReadable()) {
                        readFromChannel(key);
                    } else if (key.isWritable()) {
                        writeToChannel(key);
                    }
                }

            }
        } catch (ClosedChannelException e) {

        } catch (InterruptedIOException e) {
            // Re-asserts the interrupt flag on the pool thread.
            Thread.currentThread().interrupt();
        } catch (IOException e) {

        } finally {
            LogUtils.d(TAG,"run finally before connectionClosed");
            boolean current;
            synchronized (this) {
                // Only the loop whose selector is still the current one closes the connection and
                // reports a disconnect; checked under the same monitor that start and
                // closeConnection use.
                current = loopSelector == selector;
                if (current) {
                    closeConnection();
                }
            }
            if (!current) {
                LogUtils.d(TAG,"run finally and is replaced");
            } else {
                clearTimeoutEvents();
                // A null callback here means stop was called, so no disconnect is reported.
                if (callback != null) {
                    callback.onChannelDisconnected();
                } else {
                    LogUtils.d(TAG,"run finally and is stop");
                }
            }
        }

    }

    private void clearTimeoutEvents() {
        LogUtils.d(TAG,"removeAllTimeEvent");
        synchronized (timeoutQueue) {
            timeoutQueue.clear();
        }
    }

    /**
     * Reads until the channel has no more bytes (0) or reaches end of stream (-1); read also
     * returns 0 once the 1 MiB buffer is full. On end of stream any bytes already read are still
     * decoded before the channel is closed and ClosedChannelException ends the loop. A read error
     * cancels the key, closes the channel and is rethrown.
     */
    private void readFromChannel(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        readBuffer.clear();
        int read = 0;
        int numRead = 0;
        try {
            do {
                read = socketChannel.read(readBuffer);
                if (read > 0) {
                    numRead += read;
                }
            } while (read != 0 && read != -1);
        } catch (IOException e) {
            key.cancel();
            socketChannel.close();
            throw e;
        }
        if (read == -1) {
            if (numRead > 0) {
                handleResponse(readBuffer, numRead);
            }
            key.channel().close();
            key.cancel();
            throw new ClosedChannelException();
        }

        if (numRead > 0) {
            handleResponse(readBuffer, numRead);
        }

    }


    /**
     * With MessageParser as decoder, size bytes are taken from the start of the backing array and
     * zero, one or several complete messages come back; an unfinished tail stays buffered for the
     * next call.
     */
    private void handleResponse(ByteBuffer data, int size) {
        LogUtils.d(TAG,String.format(Locale.ENGLISH,"handleResponse read num:%d" ,size));
        List messages = decoder.decode(data, size);
        if (callback != null) {
            callback.onMessagesReceived(messages);
        }
    }

    /**
     * Writes queued messages in order. A message counts as sent only when its buffer is fully
     * written; a partial write leaves it at the head and keeps OP_WRITE so the next writable event
     * retries. Once the queue is empty, interest returns to OP_READ. A write error cancels the
     * key, closes the channel, reports only the head message as failed and rethrows, which ends
     * the loop.
     */
    private void writeToChannel(SelectionKey key) throws IOException {
        LogUtils.d(TAG,"write");
        SocketChannel socketChannel = (SocketChannel) key.channel();

        synchronized (pendingWrites) {
            List queue = (List) pendingWrites.get(socketChannel);

            while (queue != null && !queue.isEmpty()) {
                final PushMessage message = (PushMessage) queue.get(0);

                final ByteBuffer buffer = message.toByteBuffer();
                try {
                    socketChannel.write(buffer);
                } catch (IOException e) {
                    key.cancel();
                    if (socketChannel != null){
                        socketChannel.close();
                    }
                    queue.remove(0);
                    if (callback != null) {
                        callback.onSendFinished(message, false);
                    }
                    throw e;
                }

                if (buffer.remaining() > 0) {
                    LogUtils.d(TAG,"write buffer.remaining() > 0");
                    break;
                } else {
                    if (callback != null) {
                        callback.onSendFinished(message, true);
                    }
                }
                queue.remove(0);
            }

            if (queue == null || queue.isEmpty()) {
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    /**
     * Closes and nulls channel and selector, drops queued registration changes and resets the
     * decoder so partial bytes from this connection are not joined to the next one. Exceptions are
     * swallowed so start and run's finally can always continue.
     */
    private synchronized void closeConnection() {
        LogUtils.d(TAG,"connectionClosed");
        try {
            if (socketChannel != null) {
                LogUtils.d(TAG,"connectionClosed socketChannel close");
                socketChannel.close();
                socketChannel = null;
            }

            if (selector != null && selector.isOpen()) {
                selector.close();
                selector = null;
                LogUtils.d(TAG,"selector close()");
            }

            if (!pendingChanges.isEmpty()) {
                LogUtils.d(TAG,"connectionClosed pendingChanges.clear");
                pendingChanges.clear();
            }

            decoder.reset();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Fires each event whose deadline has passed once with timeout true, the done flag guarding
     * against a second call, then removes it; callbacks run on the loop thread while the queue
     * lock is held. Example: scheduled at 1000 ms with delay 30000, the timestamp is 31000 and it
     * fires on the first scan after 31000.
     */
    private void fireExpiredTimeouts() {
        synchronized (timeoutQueue) {
            long now = System.currentTimeMillis();
            Iterator iterator = timeoutQueue.iterator();
            while (iterator.hasNext()) {
                TimeoutEvent event = (TimeoutEvent) iterator.next();
                if (event.timestamp < now) {
                    if (event.callback != null && !event.done) {
                        event.callback.onResult(event.key, true);
                        event.done = true;
                    }
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void schedule(TimeoutEvent event) {
        synchronized (timeoutQueue) {
            event.timestamp = System.currentTimeMillis() + event.delay;
            timeoutQueue.add(event);
        }
    }


    @Override
    public void cancelTimeout(String uuid) {
        synchronized (timeoutQueue) {
            LogUtils.d(TAG,"removeResponseTimeOutEvent: " + "eventId:" + uuid);
            Iterator iterator = timeoutQueue.iterator();
            while (iterator.hasNext()) {
                TimeoutEvent event = (TimeoutEvent) iterator.next();
                if (event.key.equals(uuid)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void schedule(final PushMessage message) {
        //应答超时即按发送失败通知
        schedule(new TimeoutEvent(message, MESSAGE_TIMEOUT, new TimeoutEvent.Callback2() {
            @Override
            public void onResult(String event, boolean timeout) {
                if (callback != null) {
                    callback.onSendFinished(message, false);
                }
            }
        }));
    }

    @Override
    public void clearTimeouts() {
        synchronized (timeoutQueue) {
            LogUtils.d(TAG,"removeAllTimeOutEvent");
            timeoutQueue.clear();
        }
    }

    //不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception is rethrown
        // undeclared; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
