package com.qihoo.gamecenter.sdk.suspend.data;

import lombok.Getter;
import lombok.Setter;

/** A message broadcast: its action and the package it is for. */
@Getter
@Setter
public class ActionMessage {
	private String action;
	private String packageName;
}
