package com.qihoo.net;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/** The anti-addiction check under the name the login dispatcher calls. */
public class HttpRequestHelper {
	public static void request(Intent serviceParam, IDispatcherCallback callback) {
		com.qihoo.antiaddiction.HttpRequestHelper.checkAuthenticationFromIntent(serviceParam, callback);
	}
}
