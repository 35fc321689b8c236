package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;

/** The login plug-in's id and version: those the host loaded it under (-1 when it runs in the host). */
public class PluginInfo {
	public static String id = String.valueOf(ModuleLauncher.getPluginId());
	public static int version = ModuleLauncher.getPluginVersion();
}
