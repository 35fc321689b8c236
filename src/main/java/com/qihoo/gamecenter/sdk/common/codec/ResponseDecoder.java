package com.qihoo.gamecenter.sdk.common.codec;

/**
 * Decodes a reply that came without a key, by its URL. The SDK names no URL whose reply is encoded
 * that way, so every body passes as it is (null: use the body unchanged).
 */
public class ResponseDecoder {
	public static String decode(String url, String body) {
		return null;
	}
}
