package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/** The login screens' root layout, which shrinks with the window (for instance when the keyboard shows). */
public class ResizeRelativeLayout extends RelativeLayout {
	public ResizeRelativeLayout(Context context) {
		super(context);
	}
}
