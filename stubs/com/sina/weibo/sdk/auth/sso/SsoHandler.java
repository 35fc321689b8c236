package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Sina Weibo SDK's sign-on: the Weibo app authorises. Without that app the
 * listener fails at once ("not installed"); with it, its authorise screen is started for a result,
 * and the result (handed back through authorizeCallBack) gives success, cancel or failure.
 */
public class SsoHandler {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_SSO = "com.sina.weibo.remotessoservice";
	public static final int REQUEST_CODE = 32973;

	private final Activity activity;
	private WbAuthListener listener;

	public SsoHandler(Activity activity) {
		this.activity = activity;
	}

	public void authorize(WbAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onFailure(new WbConnectErrorMessage("not_installed", "Weibo is not installed"));
			return;
		}
		activity.startActivityForResult(new Intent(ACTION_SSO).setPackage(WEIBO_PACKAGE), REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED && (data == null || data.getStringExtra("error") == null)) {
			listener.cancel();
		} else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			listener.onSuccess(Oauth2AccessToken.parseAccessToken(data.getExtras()));
		} else {
			listener.onFailure(new WbConnectErrorMessage(data == null ? null : data.getStringExtra("error_code"),
					data == null ? "no result" : data.getStringExtra("error")));
		}
	}
}
