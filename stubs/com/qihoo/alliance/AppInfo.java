package com.qihoo.alliance;

/** Stand-in for the alliance SDK: one allied app. */
public class AppInfo {
	public String appName;
	public String versionName;
	public int versionCode;
	public String qSDKVersion;
	public long timeStamp;
}
