/*
 * Checks in the background whether the stored account is bound, using a signed, encrypted HTTP
 * request, and reports the outcome as a JSON string to an IDispatcherCallback. doInBackground
 * hands ShareRequester a body provider that builds the query, sends it and decrypts the reply;
 * onPostExecute parses that reply on the main thread. Status 1 is passed on with bindurl removed.
 * Any other status opens the container activity with the bind URL, and when it calls back, the
 * caller gets JSON made by buildBindResult. desKey is instance state that each request rewrites.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareRequester;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查微博是否绑定
 * 
 */
public class WeiboBindChecker implements ModuleHandlers.Dispatcher {
	Context context;
	private String containerActivityName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
	/**
	 * A new value is made for every request and used both to build the query and to decrypt the
	 * reply, so both steps must see the same value.
	 */
	String desKey;

	public WeiboBindChecker(Context mContext) {
		context = mContext;
	}

	/**
	 * The callback fires later, from onPostExecute or after the bind activity reports back.
	 * Request code uses WeiboBindChecker.this.context, the constructor's context, not this
	 * parameter.
	 */
	@Override
	public void check(final Context context, final Intent intent,
			final IDispatcherCallback callback) {
		Log2.debug("Plugin.CheckBindSinaWeiboTask", "begin CheckBindSinaWeiboTask... ");

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return requestBindStatus(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleResult(result);
			}

			// ShareRequester.request gets a provider whose getBody performs the whole request and
			// decryption; the string it returns becomes the task result.
			protected String requestBindStatus(Void... params) {
				ShareRequester.RequestBodyProvider requestBodyProvider = new ShareRequester.RequestBodyProvider()
				{
					@Override
					public String getBody() {
						return fetchBindStatus(intent);
					}
				};

				return ShareRequester.request(
						WeiboBindChecker.this.context,
						requestBodyProvider);
			}

			private String fetchBindStatus(Intent intent) {
				// The common parameters are appid and nonce; the request parameters are
				// access_token, taken from the stored uid, and sdkver.
				List<CryptoUtils.Param> commonParams = new ArrayList<CryptoUtils.Param>();
				String appId = AppInfo.getAppId(WeiboBindChecker.this.context);
				String nonce = CryptoUtils.generateUuid();
				String accessToken = LoginCookieUtils.getStoredUid();
				commonParams.add(new CryptoUtils.Param("appid", appId));
				commonParams.add(new CryptoUtils.Param("nonce", nonce));

				List<CryptoUtils.Param> requestParams = new ArrayList<CryptoUtils.Param>();
				requestParams.add(new CryptoUtils.Param("access_token", accessToken));
				
				String sdkVersion = CryptoUtils.getSdkVersion();
				
				requestParams.add(new CryptoUtils.Param("sdkver", sdkVersion));
				
				// The key is set before the URL is built, and the same key is passed to
				// requestUrlWithParam and decryptResponse.
				desKey = CryptoUtils.randomShortId();

				String url = CryptoUtils.buildRequestQuery(
						"http://api.example/11/sinaweibo/gettoken?", commonParams, requestParams,
						requestParams, desKey);
				
				Log2.debug("Plugin.CheckBindSinaWeiboTask", "appid="+appId);
				Log2.debug("Plugin.CheckBindSinaWeiboTask", "nonce="+nonce);
				Log2.debug("Plugin.CheckBindSinaWeiboTask", "sdkver = ", sdkVersion);

				Log2.debug("Plugin.CheckBindSinaWeiboTask", "url="+url);
				String requestUrl = HttpServerAgentWrap.requestUrlWithParam(WeiboBindChecker.this.context, url,
						desKey);
				String result = CryptoUtils.decryptResponse(requestUrl, desKey);
				Log2.debug("Plugin.CheckBindSinaWeiboTask", "result="+result);
				return result;
			}

			protected void handleResult(String result) {
				Log2.debug("Plugin.CheckBindSinaWeiboTask",
						"CheckBindSinaWeiboTask  result is " + result);

				// With no callback the result is only logged. A null result becomes error JSON
				// with code 400.
				if (callback == null) {
					return;
				}

				if (null == result) {
					Log2.debug(
							"Plugin.CheckBindSinaWeiboTask",
							"CheckBindSinaWeiboTask check result is "
									+ CryptoUtils
											.buildErrorJson(400,
													"http request exception"));

					callback.onFinished(CryptoUtils
							.buildErrorJson(400,
									"http request exception"));
					return;
				}
				Log2.debug("Plugin.CheckBindSinaWeiboTask",
						"CheckBindSinaWeiboTask  Json is " + result);

				try {

					JSONObject Check = new JSONObject(result);

					int status = Check.getInt("errno");

					// A nonzero errno, or any parse failure caught below, forwards the raw
					// response text unchanged.
					if (status == 0) {

						JSONObject json = Check.getJSONObject("data");

						status = json.getInt("status");

						if (1 == status) {

							// json is the child object inside Check, so removing bindurl here also
							// removes it from the Check.toString() output passed on below.
							if (json.has("bindurl")) {
								json.remove("bindurl");
							}

							Log2.debug("Plugin.CheckBindSinaWeiboTask",
									"CheckBindSinaWeiboTask  result is "
											+ Check.toString());
							callback.onFinished(Check.toString());
						} else if (-11 == status) {

							// The content of bindResult is ignored. Status -11 always answers
							// buildBindResult(true),
							// {"errno":0,"errmsg":"ok","data":{"status":1}}, once the activity
							// calls back.
							startBindActivity(
									intent,
									json,
									new IDispatcherCallback() {
										@Override
										public void onFinished(
												String bindResult) {
											callback.onFinished(buildBindResult(true));
										}
									});

						} else {
							// Any status other than 1 or -11 answers buildBindResult(false), whose
							// data object has no status key.
							startBindActivity(
									intent,
									json,
									new IDispatcherCallback() {
										@Override
										public void onFinished(
												String bindResult) {
											callback.onFinished(buildBindResult(false));
										}
									});
						}
					} else {
						Log2.debug("Plugin.CheckBindSinaWeiboTask",
								"CheckBindSinaWeiboTask  result is " + result);
						callback.onFinished(result);
					}
				} catch (Exception e) {
					Log2.debug("Plugin.CheckBindSinaWeiboTask",
							"CheckBindSinaWeiboTask  result is " + result);
					callback.onFinished(result);
				}

			}
		}.execute();
	}

	/**
	 * A missing bindurl is logged and the activity still starts with an empty URL. The callback is
	 * registered in CallbackRegistry, and its id is passed as a long extra. screen_orientation is
	 * copied with a default of false.
	 */
	private void startBindActivity(Intent source, JSONObject jData,
			IDispatcherCallback callback) {
		String bindUrl = "";
		try {
			bindUrl = jData.getString("bindurl");
		} catch (Exception e) {
			Log2.error("Plugin.CheckBindSinaWeiboTask", "", e);
		}
		Log2.debug("Plugin.CheckBindSinaWeiboTask",
				"CheckBindSinaWeiboTask  BindUrl is " + bindUrl);
		
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), containerActivityName);
		intent.putExtra("weibo_bind_url", bindUrl);
		intent.putExtra("function_code", 2071);
		intent.putExtra("screen_orientation",
				source.getBooleanExtra("screen_orientation", false));
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("callback_id",
				(long) CallbackRegistry.register(callback));
		context.startActivity(intent);

	}

	/**
	 * Returns null only if building the JSON throws; otherwise data holds status 1 when bind is
	 * true and is empty when it is false.
	 */
	final String buildBindResult(boolean bind) {
		try {
			JSONObject result = new JSONObject();
			result.put("errno", 0);
			result.put("errmsg", "ok");
			JSONObject data = new JSONObject();
			if (bind) {
				data.put("status", 1);
			}
			result.put("data", data);
			Log2.debug("Plugin.CheckBindSinaWeiboTask",
					"GenBindResString result=" + result.toString());
			return result.toString();
		} catch (Exception e) {
			Log2.error("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", e);
			e.printStackTrace();
		}
		return null;
	}
}
