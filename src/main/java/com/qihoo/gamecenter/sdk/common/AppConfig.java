package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The game's SDK settings, from the meta-data of its manifest's application. */
public final class AppConfig {
	private AppConfig() {
	}

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData : new Bundle();
		} catch (Exception e) {
			return new Bundle();
		}
	}

	private static String getString(Context context, String key) {
		Object value = metaData(context).get(key);
		return value == null ? "" : String.valueOf(value);
	}

	private static int getInt(Context context, String key) {
		try {
			return Integer.parseInt(getString(context, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getAppId(Context context) {
		return getString(context, "QHOPENSDK_APPID");
	}

	public static String getAppKey(Context context) {
		return getString(context, "QHOPENSDK_APPKEY");
	}

	public static String getWeixinAppId(Context context) {
		return getString(context, "QHOPENSDK_WEIXIN_APPID");
	}

	public static String getPrivateKey(Context context) {
		return getString(context, "QHOPENSDK_PRIVATEKEY");
	}

	public static String getChannel(Context context) {
		return getString(context, "QHOPENSDK_CHANNEL");
	}

	public static String getExtraInfo(Context context) {
		return getString(context, "QHOPENSDK_EXTRA");
	}

	public static int getPlatformId(Context context) {
		return getInt(context, "QHOPENSDK_PLATFORM_ID");
	}

	public static int getPlatformIdValue(Context context) {
		return getPlatformId(context);
	}

	public static int getAltPlatformId(Context context) {
		return getInt(context, "QHOPENSDK_PLATFORM_ID_ALT");
	}
}
