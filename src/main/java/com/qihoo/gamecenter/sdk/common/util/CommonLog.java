/*
 * Forwards log calls to DebugFlags with a fixed module prefix and returns whatever DebugFlags
 * returns; d and e are short aliases for debug and error. isDebug exposes DebugFlags.debugMode.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class CommonLog {

	/**
	 * Message parts are passed on as varargs without being joined here.
	 */
	public static int verbose(String tag, Object... msgs) {
		return DebugFlags.verbose("CommonModule.", tag, msgs);
	}

	public static int debug(String tag, Object... msgs) {
		return DebugFlags.debug("CommonModule.", tag, msgs);
	}

	public static int info(String tag, Object... msgs) {
		return DebugFlags.info("CommonModule.", tag, msgs);
	}

	public static int warn(String tag, Object... msgs) {
		return DebugFlags.warn("CommonModule.", tag, msgs);
	}

	public static int error(String tag, Object... msgs) {
		return DebugFlags.error("CommonModule.", tag, msgs);
	}

	public static boolean isDebug() {
		return DebugFlags.debugMode;
	}

	public static int d(String tag, Object... msgs) {
		return debug(tag, msgs);
	}

	public static int e(String tag, Object... msgs) {
		return error(tag, msgs);
	}
}
