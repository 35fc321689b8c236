package com.zentero.framework.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Decides after a failed attempt whether to try again: I/O failures are retried up to maxRetries
 * times, retryInterval ms apart. Error codes: 1 other, 2 unknown host, 3 timeout, 4 I/O, 6 SSL.
 */
class RetryPolicy {

	private final int maxRetries;
	private final int retryInterval;
	private int failures;

	RetryPolicy(int maxRetries, int retryInterval) {
		this.maxRetries = maxRetries;
		this.retryInterval = retryInterval;
	}

	void start() {
		failures = 0;
	}

	RetryDecision decide(Exception e) {
		failures++;
		RetryDecision decision = new RetryDecision();
		decision.retryDelay = retryInterval;
		if (e instanceof SSLException) {
			decision.errorCode = 6;
		} else if (e instanceof UnknownHostException) {
			decision.errorCode = 2;
		} else if (e instanceof InterruptedIOException) {
			decision.errorCode = 3;
			decision.shouldRetry = true;
		} else if (e instanceof IOException) {
			decision.errorCode = 4;
			decision.shouldRetry = true;
		} else {
			decision.errorCode = 1;
		}
		decision.shouldRetry &= failures <= maxRetries;
		if (decision.shouldRetry) {
			try {
				Thread.sleep(retryInterval);
			} catch (InterruptedException ie) {
				decision.shouldRetry = false;
			}
		}
		return decision;
	}

	static class RetryDecision {
		int errorCode;
		boolean shouldRetry;
		int retryDelay;
	}
}
