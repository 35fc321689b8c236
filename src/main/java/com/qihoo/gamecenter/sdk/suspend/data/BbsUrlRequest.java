/*
 * Fetches a forum link from a server and hands the parsed result back on the thread that called
 * fetchBbsUrl. The request signs two parameter sets with a random short id, one holding the app
 * key and a nonce and the other the stored access token and plugin version. The reply is decrypted
 * with that same id. parse turns the JSON into a BbsResult whose bbsUrl is filled only when errno
 * is 0.
 */
package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BbsUrlRequest {

	public interface Callback {
		public void onResult(BbsResult result);
	}

	public static class BbsResult {
		/**
		 * Stays -1 when the reply has no errno field.
		 */
		public int errno = -1;
		public String bbsUrl;

		public static BbsResult parse(String json) {
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			try {
				JSONObject jo = new JSONObject(json);
				BbsResult bbsr = new BbsResult();
				bbsr.errno = jo.optInt("errno", -1);
				if (bbsr.errno == 0) {
					// A missing or non-object data field makes getJSONObject throw, which the
					// catch below turns into a null result.
					JSONObject jo_data = jo.getJSONObject("data");
					if (jo_data == null) {
						return null;
					}
					bbsr.bbsUrl = jo_data.optString("bbs", "");

				}
				// A non-zero errno still yields a result, with bbsUrl left null.
				return bbsr;

			} catch (Throwable e) {
				CommonLog.error("BBSUrlRequest", "parse error", e.getLocalizedMessage());
			}

			return null;
		}
	}

	public static boolean fetchBbsUrl(final Context ctx, final Callback native_cb) {
		if (ctx == null) {
			return false;
		}

		// Created on the calling thread, which therefore needs a Looper; the callback is posted
		// back to that thread.
		final Handler UIHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = getBbsUrlFromServer(ctx);
				// r is null when the request fails or the reply cannot be parsed, and the callback
				// still runs with that null.
				final BbsResult r = BbsResult.parse(result);
				UIHandler.post(new Runnable() {

					@Override
					public void run() {
						if (native_cb != null) {
							native_cb.onResult(r);
						}
					}
				});

			}
		}).start();
		return true;
	}

	public static String getBbsUrlFromServer(Context ctx) {
		if (ctx == null) {
			return null;
		}
		String result = null;
		String url_sign_path = "https://api.service.example/10/popup/bbs?";
		String appkey = AppInfo.getAppKey(ctx);

		String nonce = CryptoUtils.generateUuid();

		List url_sign_params = new ArrayList();
		url_sign_params.add(new CryptoUtils.Param("appid", appkey));
		url_sign_params.add(new CryptoUtils.Param("nonce", nonce));

		List uid_sign_params = new ArrayList();
		String uid = LoginCookieUtils.getStoredUid();
		uid_sign_params.add(new CryptoUtils.Param("access_token", uid));

		String sdkver = CryptoUtils.getPluginVersion();
		uid_sign_params.add(new CryptoUtils.Param("sdkver", sdkver));

		// The same id is used to sign the query and later to decrypt the reply.
		String logid = CryptoUtils.randomShortId();

		String signed_path = CryptoUtils.buildRequestQuery(url_sign_path, url_sign_params, uid_sign_params,
				uid_sign_params, logid);

		CommonLog.debug("BBSUrlRequest", "getBBSUrlInfoFromServer url = ", signed_path);
		result = HttpServerAgentWrap.requestUrlWithParam(ctx, signed_path, logid);

		// Only a non-null reply is decrypted and logged.
		if (result != null) {
			result = CryptoUtils.decryptResponse(result, logid);
			CommonLog.debug("BBSUrlRequest", "getBBSUrlInfoFromServer ret = ", result);
		}
		return result;
	}

}
