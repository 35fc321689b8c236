package com.qihoo.gamecenter.sdk.common.report;

/** Names of the stat events that the floating icon reports. */
public final class ModuleKeys {
	public static final String FLOAT_ICON_SHOW = "float_icon_show";

	private ModuleKeys() {
	}
}
