package com.pelvavik.channel.util;

/**
 * 渠道常量与广告开关
 *
 * The nine switches are "0"/"1" and are overwritten by the ad-switch server (Utils.initSwitchs);
 * until it answers they are unset, so ads stay off.
 */
public class Constants {
	/** Address of the ad-switch server; the system property "mmm.server" points it elsewhere. */
	public static String SERVER = System.getProperty("mmm.server", "http://localhost:8360");
	public static String SDK_AD_URL = SERVER + "/ad/switch?p=";
	public static String SDK_ADIT_PARAM_URL = SERVER + "/ad/param?p=";
	/** {0} game id, {1} channel id, {2} imei, {3} imsi, {4} version name */
	public static final String AD_PARAMS = "gid={0}&cid={1}&imei={2}&imsi={3}&ver={4}";

	public static final String LAYOUT_JKYX = "jkyx";

	public static String IS_OPEN_AD;
	public static String IS_OPEN_INTERSTITIAL_AD;
	public static String IS_FULL_SCREEN_CLICK;
	public static String IS_OPEN_OTHER_AD;
	public static String IS_FIRST_OTHER_INTERSTITIAL_AD;
	public static String IS_FIRST_OTHER_VIDEO_AD;
	public static String IS_CLOSE_CNIAD_OPEN_OTHERIAD;
	public static String IS_FIRST_OTHER_BANNER_AD;
	public static String IS_AUTO_VIDEO;
}
