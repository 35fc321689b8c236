package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Keeps callers' callbacks under the id that travels in an intent's "callback_id" extra. */
public final class CallbackRegistry {
	private static final Map<Long, IDispatcherCallback> CALLBACKS = new ConcurrentHashMap<Long, IDispatcherCallback>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private CallbackRegistry() {
	}

	public static int register(IDispatcherCallback callback) {
		int id = NEXT_ID.getAndIncrement();
		if (callback != null) {
			CALLBACKS.put((long) id, callback);
		}
		return id;
	}

	public static long registerCallback(IDispatcherCallback callback) {
		return register(callback);
	}

	public static IDispatcherCallback getCallback(long id) {
		return CALLBACKS.get(id);
	}

	/** Returns the callback and forgets it. */
	public static IDispatcherCallback takeCallback(long id) {
		return CALLBACKS.remove(id);
	}

	public static void removeCallback(long id) {
		CALLBACKS.remove(id);
	}
}
