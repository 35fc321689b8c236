package com.zentero.framework.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device identifiers; "" where the device doesn't give one. */
public class DeviceUtil {

	public static String getImei(Context context) {
		String imei = AppInfo.getImei(context);
		return imei == null ? "" : imei;
	}

	public static String getImsi(Context context) {
		String imsi = AppInfo.getImsi(context);
		return imsi == null ? "" : imsi;
	}

	public static String getMacAddress() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interface
		}
		return "";
	}

}
