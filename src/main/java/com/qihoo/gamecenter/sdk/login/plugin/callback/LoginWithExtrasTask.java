package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

/** Login by a stored QT (type 4): the QT becomes the login cookie and the account API is asked for its user. */
public class LoginWithExtrasTask extends LoginTask {
	private final String extras;

	public LoginWithExtrasTask(Context context, Intent intent, LoginParams params, String extras, boolean uiMode) {
		super(context, intent, params, uiMode);
		this.extras = extras;
	}

	@Override
	protected String buildUrl() {
		LoginCookieUtils.setCookieString(params.getQt());
		return LoginUrls.getAutoLoginByQTUrl(context, params.getQt());
	}
}
