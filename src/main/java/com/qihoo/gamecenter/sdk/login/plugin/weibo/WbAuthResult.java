package com.qihoo.gamecenter.sdk.login.plugin.weibo;

/** A Weibo authorisation's outcome: errno 1 success, 2 cancelled, -1 failed, with its message. */
public class WbAuthResult {
	private int errno;
	private String message;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return errno + " " + message;
	}
}
