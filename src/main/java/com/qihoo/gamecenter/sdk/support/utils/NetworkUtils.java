package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public class NetworkUtils {

	public static void setScreenOrientation(boolean landscape, Activity activity) {
		AppInfo.setActivityOrientation(landscape, activity);
	}

	public static void applyScreenOrientation(boolean landscape, Activity activity) {
		AppInfo.setActivityOrientation(landscape, activity);
	}

	/** Whether a network is up; when none is, shows the toast. */
	public static boolean isNetworkAvailable(Context context, String toast) {
		boolean available = AppInfo.isNetworkAvailable(context);
		if (!available) {
			ToastUtil.showToastWithGravity(context, toast, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
		return available;
	}

	/** The game's WeChat app id, from the manifest's meta-data QHOPENSDK_WEIXIN_APPID. */
	public static String getWeixinAppKey(Context context) {
		return AppConfig.getWeixinAppId(context);
	}

	/** Makes the folder, and writable. */
	public static boolean ensureWritable(String dir) {
		java.io.File file = new java.io.File(dir);
		return (file.isDirectory() || file.mkdirs()) && file.setWritable(true);
	}

	/** The installed version code of a package, or 0 when it is not installed. */
	public static int getAppVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Told of a login by the floating icon; the first commit gives the support part nothing to do then (README). */
	public static void onLoginSuccess() {
		Log2.debug("NetworkUtils", "login success");
	}

	/** Sets loc to the device's last known location, when there is one and it may be read. */
	public static void updateLocation(Context context, android.location.Location loc) {
		try {
			android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				android.location.Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					loc.set(last);
					return;
				}
			}
		} catch (SecurityException e) {
			Log2.debug("NetworkUtils", "no location permission");
		}
	}
}
