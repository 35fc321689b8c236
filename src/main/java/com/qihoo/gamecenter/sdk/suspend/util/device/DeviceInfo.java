/*
 * Reads device identifiers once and caches them in static fields, storing an empty string when a
 * read throws. getDeviceKey joins the IMEI, the serial number and the Android id in that order and
 * keeps their MD5 hash for the rest of the process.
 */
package com.qihoo.gamecenter.sdk.suspend.util.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class DeviceInfo {
	private static String serialNo;
	private static String androidId;
	private static String imei;
	private static String imeiMd5;
	private static String deviceKey;
	
	/**
	 * Build values are read and lowercased once, when the class loads.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	private static final String product = Build.PRODUCT.toLowerCase();
	public static final String model = Build.MODEL.toLowerCase();
	private static final String manufacturer = Build.MANUFACTURER.toLowerCase();
	private static final String display = Build.DISPLAY.toLowerCase();
	/** Sent as "sk" with the profile request; nothing in the SDK sets it. */
	public static int signKey;

	public static String getMacAddress(Context ctx) {
		return AppInfo.getMacAddress(ctx);
	}
	
	public static String getDeviceKey(Context ctx) {
		if (deviceKey == null) {
			deviceKey = HashUtil.md5(getImei(ctx) + getSerialNo()
					+ getAndroidId(ctx.getContentResolver()));
		}
		return deviceKey;
	}

	public static String getAndroidId(ContentResolver cr) {
		if (androidId == null) {
			androidId = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public static String getImei(Context ctx) {
		// A failed read is cached as an empty string and not retried; if the service returns null
		// the field stays null and the next call asks again.
		if (imei == null) {
			try {
				TelephonyManager tm = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
			} catch (Exception e) {
				imei = "";
			}
		}
		return imei;
	}
	
	public static String getImeiMd5(Context ctx) {
		// A null Context leaves the field unset and returns null, so a later call with a Context
		// can still fill it.
		if (imeiMd5 == null && ctx != null) {
			imeiMd5 = HashUtil.md5(getImei(ctx));
		}
		return imeiMd5;
	}
	
	public static String getSerialNo() {
		if (serialNo == null) {
			try {
				// SystemProperties is reached by reflection; any failure, such as a missing class
				// or method or denied access, stores an empty string for good.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				serialNo = (String) get.invoke(c, "ro.serialno");
			} catch (Exception e) {
				serialNo = "";
			}
		}
		return serialNo;
	}
}
