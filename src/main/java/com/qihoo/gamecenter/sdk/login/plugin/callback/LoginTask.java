package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

import org.json.JSONObject;

/**
 * Sends a login request (user name and password, phone token or SMS code: LoginUrls) on a worker
 * thread; the reply's login cookies are kept by the agent. A logged-in account is saved with its
 * token and cookie (the QT) in the token store, and its token becomes the current one (the stored
 * uid). The callback gets the reply's content on the main thread, after onLoginError with the
 * whole reply when the request failed.
 */
public class LoginTask {
	protected final Context context;
	protected final Intent intent;
	protected final LoginParams params;
	protected final boolean uiMode;

	public LoginTask(Context context, Intent intent, LoginParams params, boolean uiMode) {
		this.context = context;
		this.intent = intent;
		this.params = params;
		this.uiMode = uiMode;
	}

	protected String buildUrl() {
		return LoginUrls.getLoginUrl(context, params, intent);
	}

	public void execute(final ServiceLoginCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String url = buildUrl();
				String res = TextUtils.isEmpty(url) ? null : HttpServerAgentWrap.requestUrlWithIntFlag(context, url, 1, false);
				final JSONObject reply = ResponseBuilder.toJson(res);
				final String content = reply == null ? null : reply.optString("content", null);
				saveAccount(ResponseBuilder.toJson(content));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (reply != null && reply.optInt("error_code", -1) != 0 && callback instanceof SimpleLoginCallback) {
							((SimpleLoginCallback) callback).onLoginError(reply, context);
						}
						callback.onLoginResult(content, context);
					}
				});
			}
		}.start();
	}

	private void saveAccount(JSONObject result) {
		JSONObject user = result == null || result.optInt("errno", -1) != 0 ? null : result.optJSONObject("user");
		if (user == null || TextUtils.isEmpty(user.optString("username"))) {
			return;
		}
		try {
			String account = user.optString("username");
			String token = new JSONObject(user.optString("qoauth_token", "{}")).optString("access_token");
			UserTokenDbHelper.getInstance(context).addAccount(account, token, LoginCookieUtils.getCookieString(), user.toString());
			LoginCookieUtils.setStoredUid(token);
			CryptoUtils.saveLoginAccount(context, account);
		} catch (Exception e) {
			LoginLog.logErrorWithThrowable("LoginTask", "save account error!", e);
		}
	}
}
