package com.qihoo.gamecenter.sdk.suspend.personal2;

import lombok.Getter;
import lombok.Setter;

/** A benefit offered in the personal centre. */
@Setter
public class BenefitItem {
	private String id;
	private String icon;
	@Getter
	private String title;
	@Getter
	private String content;
	private String url;
	private String type;
	private boolean isSuper;
	private String flag;
}
