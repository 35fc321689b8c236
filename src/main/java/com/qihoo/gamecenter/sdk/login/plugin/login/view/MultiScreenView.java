package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.widget.FrameLayout;

/** A view that holds the screens of a login flow. */
public class MultiScreenView extends FrameLayout {
	public MultiScreenView(Context context) {
		super(context);
	}
}
