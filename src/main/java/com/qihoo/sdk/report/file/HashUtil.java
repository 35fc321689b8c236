package com.qihoo.sdk.report.file;

import com.qihoo.qpush.report.storage.Md5Util;

/** This copy's name for Md5Util. */
public class HashUtil {
	public static String hash(String text) {
		return Md5Util.md5(text);
	}
}
