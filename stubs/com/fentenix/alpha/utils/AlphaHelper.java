package com.fentenix.alpha.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.alpha.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the outside payment SDK's helper (com.fentenix.alpha), with the members the app
 * calls: a device key made once per run, the network state read from the device, and no signed-in
 * account (the SDK's sign-in is not rebuilt).
 */
public class AlphaHelper {
	public static AlphaHelper instance = new AlphaHelper();
	public final MobileNetwork mobileNetwork = new MobileNetwork();
	private final String deviceKey = UUID.randomUUID().toString();

	public String getDeviceKey() {
		return deviceKey;
	}

	public boolean isConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public boolean isMobile() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public AccountInfo getAccount() {
		return null;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) DeviceInfo.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/** The mobile data interface. */
	public static class MobileNetwork {
		/** IPv4 address of the first interface up that is neither loopback nor Wi-Fi, or "". */
		public String getAddress() {
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (ni.isUp() && !ni.isLoopback() && !ni.getName().startsWith("wlan")) {
						for (InetAddress address : Collections.list(ni.getInetAddresses())) {
							if (address instanceof Inet4Address) {
								return address.getHostAddress();
							}
						}
					}
				}
			} catch (Exception e) {
				// no address
			}
			return "";
		}
	}
}
