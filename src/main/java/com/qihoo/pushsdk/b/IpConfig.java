package com.qihoo.pushsdk.b;

/** One push server address, and the network it was given for. */
public class IpConfig {
	private String ip;
	private int port;
	private String networkType;
	private String ssid;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
