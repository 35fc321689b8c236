package com.qihoo.gamecenter.sdk.suspend.personal2;

import lombok.Getter;
import lombok.Setter;

/** A function module of the personal centre (wallet, gift, service, ...) and the page it opens. */
@Setter
public class ModuleItem {
	@Getter
	private String key;
	private String value;
	private String packName;
	private String activityName;
	@Getter
	private int functionCode;
	private String appName;
	private String sms;
	@Getter
	private String name;
	private String icon;
}
