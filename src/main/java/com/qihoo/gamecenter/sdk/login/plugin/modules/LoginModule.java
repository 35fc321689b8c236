package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.MultiScreenView;

/** A login screen, shown in a {@link MultiScreenView}. */
public class LoginModule extends MultiScreenView {
	public LoginModule(Context context) {
		super(context);
	}
}
