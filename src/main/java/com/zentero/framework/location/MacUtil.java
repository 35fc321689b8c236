package com.zentero.framework.location;

public class MacUtil {

	/** "AA:BB:CC:DD:EE:FF" → "aabbccddeeff"; null → "". */
	public static String format(String mac) {
		return mac == null ? "" : mac.replace(":", "").replace("-", "").toLowerCase();
	}
}
