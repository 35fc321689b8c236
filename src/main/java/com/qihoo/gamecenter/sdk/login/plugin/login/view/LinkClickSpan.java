package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text that runs its action when clicked. */
public class LinkClickSpan extends ClickableSpan {
	private final Runnable action;

	public LinkClickSpan(Runnable action) {
		this.action = action;
	}

	@Override
	public void onClick(View widget) {
		action.run();
	}
}
