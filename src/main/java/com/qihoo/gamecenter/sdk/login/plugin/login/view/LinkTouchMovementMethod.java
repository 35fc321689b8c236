package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.method.LinkMovementMethod;

/** Lets the links of a text be touched. */
public class LinkTouchMovementMethod extends LinkMovementMethod {
	private static LinkTouchMovementMethod instance;

	public static LinkTouchMovementMethod getInstance() {
		if (instance == null) {
			instance = new LinkTouchMovementMethod();
		}
		return instance;
	}
}
