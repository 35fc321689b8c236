/*
 * Network state helpers for Wi-Fi, mobile data, airplane mode and connectivity. Mobile data is
 * read and toggled by reflection through ReflectUtils: ConnectivityManager methods on newer
 * releases, telephony-service calls on older ones. When toggling throws, the user is sent to a
 * settings screen chosen by device model or maker. isGprsEnabled, isNetworkConnected and
 * getActiveNetworkName turn failures into false or null.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetworkTools {
	
	private static final String TAG = "ConnectionTools";

	/**
	 * set wifi enabled
	 * 
	 * @param context
	 */
	public static boolean setWifiState(Context context, boolean enable) {
		// Returns the state from before the call; the Wi-Fi service is changed only when the
		// current state differs from the one requested.
		boolean isWifiEnabled = isWifiEnabled2(context);
		if (isWifiEnabled == !enable) {
			WifiManager wifiM = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiM.setWifiEnabled(enable);
		}
		return isWifiEnabled;
	}
	
	public static boolean isWifiEnabled2(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// true maps to 3 and false to 1, so this returns exactly manager.isWifiEnabled().
		int wifiState = manager.isWifiEnabled() ? 3 : 1;
		return wifiState == 2 || wifiState == 3;
	}

	public static boolean setGprsEnabled(Context context, boolean enable) {
		boolean isSuccess = false;
		try {
			// Success here only means that no exception reached this method.
			setMobileDataEnabled(context, enable);
			isSuccess = true;
		} catch (Exception err) {
			CommonLog.debug(TAG, "setGPRSEnabled Exception", err.toString());
		} finally {
			if (!isSuccess) {
				// Runs from finally, so on any exception the settings screen opens before the
				// method returns true.
				openNetworkSettings(context);
			}
		}
		// 返回是否打开了网络设置页
		return !isSuccess;
	}
	
	public static boolean isGprsEnabled(Context context) {
		boolean isGprsEnabled = false;
		try {
			isGprsEnabled = isMobileDataEnabled(context);
		} catch (Exception e) {
			CommonLog.debug(TAG, "isGPRSEnabled Exception", e.toString());
		}
		return isGprsEnabled;
	}
	
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getString(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON).equals("1");
	}

	private static void openNetworkSettings(Context context) {
		String mobile = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		final String actName;
		final String pkgName;
		// One device model gets its own data-manager screen, one manufacturer gets the wireless
		// settings, and every other device gets the phone settings activity.
		if (mobile.equalsIgnoreCase("ME525") || mobile.equalsIgnoreCase("MB525")) {
			pkgName = "com.motorola.blur.datamanager.app";
			actName = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
		} else if (manufacturer.equalsIgnoreCase("HTC")) {
			pkgName = "com.android.settings";
			actName = "com.android.settings.WirelessSettings";
		} else {
			pkgName = "com.android.phone";
			actName = "com.android.phone.Settings";
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(pkgName, actName);
			// A null context skips the launch; an activity that cannot be started is caught and
			// logged.
			if (context != null)
				context.startActivity(intent);
		} catch (Throwable e) {
			CommonLog.error(TAG, e.toString());
		}
	}

	private static void setMobileDataEnabled(Context context, boolean enabled) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isEnabled = queryMobileDataEnabled(connectivityManager);
		// Skips the reflective call when the requested state already holds.
		if (isEnabled == enabled) {
			return;
		}
		int sdkVersion = Build.VERSION.SDK_INT;
		// Releases newer than FROYO use the ConnectivityManager setter. Older releases switch the
		// default APN type and data connectivity through the telephony service, and do nothing if
		// that service is not obtained.
		if (sdkVersion > Build.VERSION_CODES.FROYO) {
			ReflectUtils.invoke(connectivityManager, "setMobileDataEnabled", new Class<?>[] { boolean.class }, new Object[] { enabled });
		} else {
			Object teleService = getTelephonyService(context);
			if (teleService != null) {
				Class<?> paramTypes[] = { String.class };
				Object paramValuesObject[] = { "default" };
				if (!enabled) {
					ReflectUtils.invoke(teleService, "disableApnType", paramTypes, paramValuesObject);
					ReflectUtils.invoke(teleService, "disableDataConnectivity", new Class<?>[0], new Object[0]);
				} else {
					ReflectUtils.invoke(teleService, "enableApnType", paramTypes, paramValuesObject);
					ReflectUtils.invoke(teleService, "enableDataConnectivity", new Class<?>[0], new Object[0]);
				}
			}
		}
	}

	private static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return queryMobileDataEnabled(connMgr);
	}

	private static boolean queryMobileDataEnabled(ConnectivityManager connectivityManager) {
		Boolean mobileDataEnable = (Boolean) ReflectUtils.invoke(connectivityManager, "getMobileDataEnabled", new Class<?>[0], new Object[0]);
		// A null result, or any result other than true, reads as disabled.
		return mobileDataEnable != null && mobileDataEnable.booleanValue();
	}

	private static Object getTelephonyService(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return ReflectUtils.invoke(telephonyManager, "getITelephony", null, null);
	}
	
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null) {
				return false;
			} else {
				NetworkInfo[] info = conn.getAllNetworkInfo();
				if (info == null)
					return false;
				// Returns true as soon as any network is connected or connecting; any throwable
				// gives false.
				for (NetworkInfo networkInfo : info) {
					if (networkInfo.isConnectedOrConnecting())
						return true;
				}
			}
		} catch (Throwable ignore) {
		}
		return false;
	}
	
	public static String getActiveNetworkName(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			String name = networkInfo.getTypeName().toLowerCase();
			// For networks other than Wi-Fi, the extra info replaces the type name. When there is
			// no active network, the code ends in the catch and returns null.
			if (!name.equalsIgnoreCase("wifi")) {
				name = networkInfo.getExtraInfo().toLowerCase();
			}
			return name;
		} catch (Exception e) {
			return null;
		}
	}

}
