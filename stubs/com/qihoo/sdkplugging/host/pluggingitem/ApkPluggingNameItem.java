package com.qihoo.sdkplugging.host.pluggingitem;

/** Stand-in for the plugin host's record of an installed plugin APK (see ApkPluggingManager). */
public class ApkPluggingNameItem {
	public int mPluginId;
	public int mPluginVersion;
	public String mApkPath;
}
