package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.validate.AccountValidator;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.sdk.core.AuthSession;

/**
 * Login through the app store's account service: its autoLogin for the account, on a worker
 * thread. The callback gets the service's reply, or {"errno": n} with the service's code.
 */
public class LoginByServiceTask {
	private final Context context;
	private final Intent intent;
	private final LoginParams params;
	private final AuthSession session;

	public LoginByServiceTask(Context context, Intent intent, LoginParams params, AuthSession session) {
		this.context = context;
		this.intent = intent;
		this.params = params;
		this.session = session;
	}

	public void execute(final ServiceLoginCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result = null;
				if (session != null) {
					String[] out = new String[2];
					String account = params.getUsername();
					try {
						int errno = session.autoLogin(context.getPackageName(), account, IntentParams.getAppKey(context, intent),
								AccountValidator.getAccountType(account), null, params.getQt(), LoginCookieUtils.getQid(context), out);
						result = errno == 0 && out[1] != null ? out[1] : "{\"errno\":" + errno + "}";
					} catch (Exception e) {
						result = null;
					}
				}
				final String reply = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoginResult(reply, context);
					}
				});
			}
		}.start();
	}
}
