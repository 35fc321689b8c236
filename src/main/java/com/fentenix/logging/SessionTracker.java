package com.fentenix.logging;

/** When the current session began. */
public class SessionTracker {
	private static final SessionTracker instance = new SessionTracker();
	private long startTime;

	public static SessionTracker getInstance() {
		return instance;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}
}
