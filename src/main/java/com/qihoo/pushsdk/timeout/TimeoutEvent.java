/*
 * Pairs a string key with a delay, a callback and a settable timestamp, to track whether an
 * operation on a push message finished in time. formatDefaultKey builds keys for message types 2,
 * 5 and 0 from the text after '@' in the message id. formatCacheKey maps types 6, 7 and 1 onto the
 * same "2:", "5:" and "0" prefixes using the whole id. Events order by timestamp, newest first.
 */
package com.qihoo.pushsdk.timeout;

import com.qihoo.pushsdk.message.PushMessage;

public class TimeoutEvent implements Comparable {
	public interface Callback2 {
		void onResult(String event, boolean timeout);
	}

	private static final String EMPTY = "";
	private static int sequence = 200;
	/**
	 * Evaluated once at class load: sequence goes from 200 to 201, so serial is 201.
	 */
	public static final int serial = ++sequence;

	public final Callback2 callback;
	public final long delay;
	public final String key;
	/**
	 * No constructor sets this; callers must set it before comparing events.
	 */
	public long timestamp;
	public boolean done = false;

	public TimeoutEvent(PushMessage message, long delay, Callback2 callback) {
		this(formatDefaultKey(message), delay, callback);
	}

	public TimeoutEvent(String key, long delay, Callback2 callback) {
		this.key = key;
		this.delay = delay;
		this.callback = callback;
	}

	/**
	 * Type 6 with id "m1" gives "2:m1", type 7 gives "5:m1", type 1 gives "0", and any other type
	 * gives "".
	 */
	public static String formatCacheKey(PushMessage message) {
		StringBuilder builder = new StringBuilder();

		int mid = message.getType();
		if (mid == 6) {
			builder.append("2:");
			String msgId = message.getMessageId(EMPTY);
			if (msgId != null) {
				builder.append(msgId);
			}
		} else if (mid == 7) {
			builder.append("5:");
			String msgId = message.getMessageId(EMPTY);
			if (msgId != null) {
				builder.append(msgId);
			}
		} else if (mid == 1) {
			builder.append(0);
		}

		return builder.toString();
	}

	/**
	 * Type 2 with id "abc@123" gives "2:123"; an id without '@' gives just "2:". Types other than
	 * 2, 5 and 0 all get "".
	 */
	public static String formatDefaultKey(PushMessage message) {
		StringBuilder sb = new StringBuilder();

		int mid = message.getType();
		if (mid == 2 || mid == 5) {
			sb.append(mid + ":");
			String msgId = message.getMessageId(EMPTY);
			String[] array = msgId.split("@");
			if (array.length > 1) {
				sb.append(array[1]);
			}
		} else if (mid == 0) {
			sb.append(mid);
		}

		return sb.toString();
	}

	/**
	 * Returns 1 when this timestamp is less than or equal to the other and -1 otherwise, never 0.
	 * For example, 100 against 200 gives 1, so an ascending sort puts later timestamps first.
	 */
	public int compareTimestamp(TimeoutEvent that) {
		return this.timestamp - that.timestamp <= 0 ? 1 : -1;
	}

	/**
	 * Any argument that is not a TimeoutEvent throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareTimestamp((TimeoutEvent) o);
	}
}
