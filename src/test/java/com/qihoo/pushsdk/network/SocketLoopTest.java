package com.qihoo.pushsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo.pushsdk.interfaces.StackListener;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.protocol.MessageDispatcher;
import com.qihoo.pushsdk.protocol.MessageParser;
import com.qihoo.pushsdk.timeout.TimeoutEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SocketLoopTest {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private PushServer server;
	private SocketLoop loop;

	@Before
	public void connect() throws Exception {
		server = PushServer.start();
		StackListener listener = (StackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{StackListener.class}, (proxy, method, args) -> {
					String name = method.getName();
					if (name.startsWith("onSend")) {
						name += args[1];
					} else if (name.startsWith("onRecv")) {
						name += ((PushMessage) args[0]).getProperty("msgid");
					}
					events.add(name);
					if (method.getName().equals("onConnected")) {
						PushMessage bind = new PushMessage((short) 5, (short) 2);
						bind.putProperty("msgid", "c1");
						loop.send((SocketChannel) args[0], new PushMessage((short) 5, (short) 0));
						loop.send((SocketChannel) args[0], bind);
					}
					return null;
				});
		loop = new SocketLoop(new MessageDispatcher(listener), new MessageParser());
		loop.start(new InetSocketAddress("127.0.0.1", server.port()));
	}

	@After
	public void close() throws Exception {
		loop.stop();
		server.stop();
	}

	private String next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void sendsToThePeerAndHandsItsAnswersOn() throws Exception {
		assertEquals("onConnected", next());
		assertEquals("onSendPingtrue", next());
		assertEquals("onSendBindtrue", next());
		assertEquals("onRecvPongnull", next());
		assertEquals("onRecvBindAckc1", next());
	}

	@Test
	public void firesTheTimeoutsLeftAndOnlyThem() throws Exception {
		final BlockingQueue<String> fired = new LinkedBlockingQueue<String>();
		TimeoutEvent.Callback2 callback = (event, timeout) -> fired.add(event);
		loop.schedule(new TimeoutEvent("5:late", 60000, callback));
		loop.schedule(new TimeoutEvent("2:answered", 0, callback));
		loop.schedule(new TimeoutEvent("0", 0, callback));
		loop.cancelTimeout("2:answered");
		assertEquals("0", fired.poll(5, TimeUnit.SECONDS));
		assertNull(fired.poll(1500, TimeUnit.MILLISECONDS));
	}
}
