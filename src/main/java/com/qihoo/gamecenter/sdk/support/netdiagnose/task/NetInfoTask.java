/*
 * Builds a snapshot of the device's network state and publishes it line by line. It lists every
 * interface address, then the active connection's type and the Wi-Fi MAC. It adds details for that
 * type: gateway and DNS from system properties on mobile, or DHCP values on Wi-Fi. It ends with
 * the external IP and the TrafficStats counters. Everything runs in one try, so any throwable cuts
 * the report short with an error tag and leaves success false. With no active network the report
 * stops after the interface list, also unsuccessful.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SystemPropertyWrap;
import com.qihoo.gamecenter.sdk.support.cert.HttpsCerUpdater;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * 获取网络信息
 */
public class NetInfoTask extends NetDiagnoseTask {

	@Override
	protected TaskResult runDiagnosis() {
		Log2.d("GetNetInfoTask", "doExec entry!");
		TaskResult result = new TaskResult();
		try {
			publish(NetDiagnoseTask.FLAG_ALL, "", "网络接口列表:\n");
			boolean hasNet = false;
			Enumeration<NetworkInterface> enNetworkInterface = NetworkInterface.getNetworkInterfaces();
			// The enumeration is null-checked because getNetworkInterfaces may return null when no
			// interface is found.
			for (; enNetworkInterface != null && enNetworkInterface.hasMoreElements();) {
				NetworkInterface netInterface = enNetworkInterface.nextElement();
				Enumeration<InetAddress> enIps = netInterface.getInetAddresses();
				for (; enIps != null && enIps.hasMoreElements();) {
					// An interface with no addresses prints nothing. hasNet turns true only once
					// at least one address exists.
					hasNet = true;
					InetAddress address = enIps.nextElement();
					String line = netInterface.getDisplayName() + " : "
							+ address.getHostAddress();
					publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format(line, 1), "\n");
				}
			}
			if (!hasNet) {
				// The placeholder line is printed only when the loops found no address at all.
				publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format("无\n", 1));
			}

			ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = cm.getActiveNetworkInfo();
			// 没有可用的网络
			if (info == null) {
				publish(NetDiagnoseTask.FLAG_ALL, "", "没有可用的网络连接！\n");
				// Returns with success false and no message; the interface list has already been
				// published.
				return result;
			}
			int type = info.getType();

			publish(NetDiagnoseTask.FLAG_ALL, "", "网络连接类型: ", info.getTypeName(), " (", type, ")\n");

			// wifi
			WifiManager wM = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			// The Wi-Fi manager is null-checked before its connection info is read.
			if (wM != null) {
				WifiInfo wI = wM.getConnectionInfo();
				if (wI != null) {
					publish(NetDiagnoseTask.FLAG_ALL, "", "物理地址: ", wI.getMacAddress(), "\n");
				}
			}
			// 网络类型
			if (ConnectivityManager.TYPE_MOBILE == type) {
				publish(NetDiagnoseTask.FLAG_ALL, "", "Mobile type: ", info.getSubtypeName(), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "Gateway: ",
						SystemPropertyWrap.getProperty("net.rmnet0.gw"), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "DNS1: ",
						SystemPropertyWrap.getProperty("net.dns1"), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "DNS2: ",
						SystemPropertyWrap.getProperty("net.dns2"), "\n");
			} else if (ConnectivityManager.TYPE_WIFI == type) {
				DhcpInfo dI = wM.getDhcpInfo();
				// DhcpInfo holds each address as an int, which ipToString renders as a dotted
				// quad.
				publish(NetDiagnoseTask.FLAG_ALL, "", "IP: ", ipToString(dI.ipAddress), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "Mask: ", ipToString(dI.netmask), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "Gateway: ", ipToString(dI.gateway), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "DHCP: ", ipToString(dI.serverAddress), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "DNS1: ", ipToString(dI.dns1), "\n");
				publish(NetDiagnoseTask.FLAG_ALL, "", "DNS2: ", ipToString(dI.dns2), "\n");
				// Lease duration is printed in seconds.
				publish(NetDiagnoseTask.FLAG_ALL, "", "Lease: ", dI.leaseDuration, "s\n");
			} else {
				publish(NetDiagnoseTask.FLAG_ALL, "", "未知的网络类型: ", type, "\n");
			}

			// A null or empty result from externalIp is replaced by a failure text, so the line is
			// always printed.
			String ip = externalIp();
			if (TextUtils.isEmpty(ip)) {
				ip = "获取失败";
			}
			publish(NetDiagnoseTask.FLAG_ALL, "", "外网IP: ", ip, "\n");

			publish(NetDiagnoseTask.FLAG_ALL, "", "流量统计信息：\n");
			StringBuilder sb = new StringBuilder();
			// The integer formatter groups digits by the default locale; for example, 1234567
			// prints as "1,234,567" in an English locale.
			NumberFormat nf = NumberFormat.getIntegerInstance();
			long mo_c = TrafficStats.getMobileTxBytes();
			// Each counter is appended only when it is not TrafficStats.UNSUPPORTED. All supported
			// counters are collected in sb and published once as a single formatted block.
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("MobileTxBytes: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getMobileTxPackets();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("MobileTxPackets: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getMobileRxBytes();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("MobileRxBytes: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getMobileRxPackets();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("MobileRxPackets: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getTotalTxBytes();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("TotalTxBytes: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getTotalTxPackets();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("TotalTxPackets: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getTotalRxBytes();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("TotalRxBytes: ").append(nf.format(mo_c)).append("\n");
			}
			mo_c = TrafficStats.getTotalRxPackets();
			if (mo_c != TrafficStats.UNSUPPORTED) {
				sb.append("TotalRxPackets: ").append(nf.format(mo_c)).append("\n");
			}
			publish(NetDiagnoseTask.FLAG_ALL, "", TextFormatter.format(sb.toString(), 1));

			publish(NetDiagnoseTask.FLAG_ALL, "", "\n");
			result.success = true;
		} catch (Throwable e) {
			e.printStackTrace();
			Log2.e("GetNetInfoTask", "exec error: ", e);
			publish(NetDiagnoseTask.FLAG_ALL, "ERROR_GetNetInfoTask", "exec error: ", e, "\n");
		}
		return result;
	}

	private String ipToString(int i) {
		StringBuilder buffer = new StringBuilder();
		buffer.append((i & 0xFF)).append('.');
		buffer.append(((i >> 8) & 0xFF)).append('.');
		buffer.append(((i >> 16) & 0xFF)).append('.');
		buffer.append(((i >> 24) & 0xFF));
		return buffer.toString();
	}

	/**
	 * Delegates to HttpsCerUpdater with this task's context; the caller handles an empty result.
	 */
	private String externalIp() {
		return HttpsCerUpdater.getServerIp(getContext());
	}
}
