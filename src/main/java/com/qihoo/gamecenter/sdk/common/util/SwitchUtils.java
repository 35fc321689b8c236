package com.qihoo.gamecenter.sdk.common.util;

/** The SDK's remote switches. No switch server is known, so each switch keeps its default. */
public class SwitchUtils {
	public static boolean getBoolean(String key, boolean defaultValue) {
		return defaultValue;
	}
}
