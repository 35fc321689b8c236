package com.qihoo.gamecenter.sdk.common.domain;

/** The host table the config server sent, as JSON. */
public class HostConfigResult {
	private int errorCode = -1;
	private String content;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}
}
