package com.qihoo.gamecenter.sdk.common.response;

import com.qihoo.gamecenter.sdk.common.codec.ResponseDecoder;
import com.qihoo.gamecenter.sdk.common.domain.HttpErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;

/** A reply read outside the executors, decoded and wrapped as the executors do. */
public class ResponseConverter {
	public static String convert(String url, String body) {
		String decoded = ResponseDecoder.decode(url, body);
		return ResponseBuilder.build(0, HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_req_success),
				decoded != null ? decoded : body);
	}
}
