package com.ij.f.d.ad;

/**
 * An ad error: a code (-1 for local failures, 5004 for no ad, else the server's StatusCode) and
 * its message.
 */
public class FADError {
	private final int errorCode;
	private final String errorMsg;

	public FADError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
