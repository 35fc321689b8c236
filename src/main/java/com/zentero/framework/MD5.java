package com.zentero.framework;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;

public class MD5 {

	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String getMD5(String s) {
		return HashUtil.md5Hex(s);
	}
}
