package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/** The SDK's debug switches and its log: verbose, debug and info print only in debug mode. */
public class DebugFlags {
	public static boolean debugMode = false;
	public static boolean DEBUG = debugMode;
	public static boolean enabled = debugMode;
	public static boolean debugEnabled = debugMode;
	public static boolean isDebug = debugMode;
	public static boolean debug = debugMode;
	public static boolean stEnabled = debugMode;

	public static boolean isDebug() {
		return debugMode;
	}

	public static boolean isEnabled() {
		return debugMode;
	}

	public static int verbose(String prefix, String tag, Object... msgs) {
		return debugMode ? print(Log.VERBOSE, prefix, tag, msgs) : 0;
	}

	public static int debug(String prefix, String tag, Object... msgs) {
		return debugMode ? print(Log.DEBUG, prefix, tag, msgs) : 0;
	}

	public static int info(String prefix, String tag, Object... msgs) {
		return debugMode ? print(Log.INFO, prefix, tag, msgs) : 0;
	}

	public static int warn(String prefix, String tag, Object... msgs) {
		return print(Log.WARN, prefix, tag, msgs);
	}

	public static int error(String prefix, String tag, Object... msgs) {
		return print(Log.ERROR, prefix, tag, msgs);
	}

	private static int print(int priority, String prefix, String tag, Object... msgs) {
		StringBuilder sb = new StringBuilder();
		if (msgs != null) {
			for (Object msg : msgs) {
				sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
			}
		}
		return Log.println(priority, prefix + tag, sb.toString());
	}
}
