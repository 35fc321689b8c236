package com.qihoo.gamecenter.sdk.common.net.model;

import com.qihoo.gamecenter.sdk.common.https.request.ApiResponse;

/** A signed request's reply: the parsed response, with the URL it came from and its body. */
public class HttpResult extends ApiResponse {
	public String url;
	public String content;

	public HttpResult(String content) {
		super(content);
		this.content = content;
	}
}
