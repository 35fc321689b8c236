package com.zentero.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** What a running request reports to, from its worker thread. */
public interface RequestCallback {

	void sendStartMessage();

	void sendSuccessMessage(Header[] headers, Object response);

	void sendFailedMessage(int errorCode);

	void sendFinishMessage();

	void sendRetryMessage(int failedCount, Exception exception);

	void sendCancelMessage();

	void sendRequestProgressMessage(int current, int total);

	Object processResponse(Header[] headers, HttpEntity entity);
}
