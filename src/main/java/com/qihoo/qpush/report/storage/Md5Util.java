package com.qihoo.qpush.report.storage;

import java.security.MessageDigest;

public class Md5Util {
	/** The lower-case hex MD5 of the text's UTF-8 bytes; "" if it can't be made. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(CommonUtil.toUtf8Bytes(text));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
