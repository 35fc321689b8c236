package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import org.json.JSONObject;

/** A login callback that keeps the result; onLoginError gets a failed request's whole reply first. */
public class SimpleLoginCallback implements ServiceLoginCallback {
	private String result;

	@Override
	public void onLoginResult(String result, Context context) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void onLoginError(JSONObject data, Context context) {
	}

	public void showErrorToast(Context context, int errno, String message, boolean force) {
		if (force) {
			ToastUtil.showToast(context, LoginUrls.getLoginErrMsg(errno, message));
		}
	}
}
