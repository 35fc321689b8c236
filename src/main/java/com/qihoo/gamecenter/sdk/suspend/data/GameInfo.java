package com.qihoo.gamecenter.sdk.suspend.data;

import lombok.Getter;
import lombok.Setter;

/** The game a floating icon request is for, and when it was asked. */
@Getter
@Setter
public class GameInfo {
	private String packageName;
	private String timestamp;
}
