package com.qihoo.pushsdk.timeout;

import com.qihoo.pushsdk.message.PushMessage;

/** Keeps timeouts for sent messages until their answers cancel them. */
public interface TimeoutScheduler {
	void schedule(TimeoutEvent event);

	void schedule(PushMessage message);

	void cancelTimeout(String eventId);

	void clearTimeouts();
}
