package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

import org.json.JSONObject;

/** The OAuth authorisation of the logged-in user (LoginUrls.getAuthUrl); the callback gets the token reply. */
public class DefaultLoginTask {
	private final Context context;
	private final Intent intent;
	private final LoginParams params;

	public DefaultLoginTask(Context context, Intent intent, LoginParams params, boolean uiMode) {
		this.context = context;
		this.intent = intent;
		this.params = params;
	}

	public void execute(final ServiceLoginCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String res = HttpServerAgentWrap.requestUrlWithIntFlag(context, LoginUrls.getAuthUrl(context, params, intent), 3, false);
				JSONObject reply = ResponseBuilder.toJson(res);
				final String content = reply == null ? null : reply.optString("content", null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoginResult(content, context);
					}
				});
			}
		}.start();
	}
}
