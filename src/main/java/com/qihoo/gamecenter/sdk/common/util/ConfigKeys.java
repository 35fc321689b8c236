/*
 * Shared static keys, key prefixes and runtime values for the common module. No field is final, so
 * any caller can reassign them. The directory strings stay empty, the numbers zero and the flag
 * false until something sets them.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class ConfigKeys {

	/**
	 * first install flag
	 */
	public static String firstTimeKey = "is_first_time";

	public static String versionKeyPrefix = "version_";

	public static String md5KeyPrefix = "md5_";

	public static String game2versionKeyPrefix = "game2verison_";

	public static String accountCookieKey = "accountCookie";

	public static String resLastModifyTimeKeyPrefix = "resLastModifyTime_";

	public static int currentVersion;

	public static int lastVersion;

	public static boolean debugEnabled;

	public static String appDir = "";

	/**
	 * down account cookie
	 */
	public static String cookieDir = "";

	public static String userDir = "";
}
