package com.qihoo.gamecenter.sdk.common.stats;

/** Names of the stat events that the modules report. */
public final class ModuleKeys {
	public static final String PAY_DISPATCH = "pay_dispatch";
	public static final String NET_STATE_ON = "net_state_on";
	public static final String SIM_STATE_ON = "sim_state_on";
	public static final String HTTP_REQUEST = "http_request";
	public static final String HTTP_ERROR = "http_error";
	public static final String FLOAT_ICON_MENU = "float_icon_menu";

	private ModuleKeys() {
	}
}
