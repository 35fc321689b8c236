package com.qihoo.gamecenter.sdk.suspend.personal2;

import lombok.Setter;

/** A function module of the personal centre (wallet, gift, service, ...) and the page it opens. */
@Setter
public class ModuleItem {
	private String key;
	private String value;
	private String packName;
	private String activityName;
	private int functionCode;
	private String appName;
	private String sms;
	private String name;
	private String icon;
}
