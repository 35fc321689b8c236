package com.qihoo.net.api.model;

import java.io.IOException;

/**
 * One request's record and reply. The JSON handlers set data and errno, the signed handlers read
 * them as body and errorCode; both stay -1 until a reply is parsed.
 */
public class ApiResponse {
	public String url;
	public IOException exception;
	public String signKey;
	public String body;
	public int errorCode = -1;
	public String data;
	public int errno = -1;
	public String errmsg;

	public boolean isSuccess() {
		return exception == null && errorCode == 0;
	}
}
