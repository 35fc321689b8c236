/*
 * Sends the anti-addiction real-name check and other requests through the shared HTTP handlers,
 * and attaches the launcher's cookie when one exists. checkAuthenticationFromIntent reads the
 * token, user id and check type from an Intent and passes them to checkAuthentication. That method
 * validates them and issues a GET through postSigned and postInternal. A successful reply whose
 * JSON holds a non-empty "ret" array is rewrapped in an error_code/content envelope before the
 * caller's ApiRequest sees it. The Intent path then reports only the body string, or null, to an
 * IDispatcherCallback.
 */
package com.qihoo.antiaddiction;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.RealNameStore;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.net.api.BaseRequestHandler;
import com.qihoo.net.api.EncryptedApiHandler;
import com.qihoo.net.api.model.ApiRequest;
import com.qihoo.net.api.model.ApiResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestHelper {

	/**
	 * Passes false into postInternal, so signing is off on the handler and the base handler's
	 * plain query string is used.
	 */
	public static boolean postSigned(@NonNull final String baseUrl,
			final HashMap params,final HashMap extraHeaders,final ApiRequest requestObj) {
		return postInternal(false, baseUrl, params,extraHeaders,requestObj);
	}

	private static boolean postInternal(boolean useRSA, @NonNull String baseUrl,
			HashMap params, HashMap extraHeaders, ApiRequest requestObj) {
		BaseRequestHandler h = new BaseRequestHandler();
		h.setSignEnabled(useRSA);

		// The cookie becomes a header on this new handler only; a null or empty cookie adds
		// nothing.
		String cookie = ModuleLauncher.getCookie();
		if (!TextUtils.isEmpty(cookie)) {
			h.addHeader("Cookie", cookie);
		}

		// Returns false without sending when the launcher's activity is null or finishing. True
		// means the call was issued, not that it succeeded.
		return h.send(ModuleLauncher.getActivity(), baseUrl, params, extraHeaders, requestObj);
	}

	public static boolean checkAuthentication(String access_token, String qids, String idcardCheckType, final ApiRequest callback) {
		// When the token or user id is missing, a bottom toast is shown and false is returned, so
		// no callback fires; the Intent wrapper relies on that false to report null itself.
		if(TextUtils.isEmpty(access_token)){
	        ToastUtil.showToastWithGravity(
			ModuleLauncher.getActivity(), "防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
	        return false;
		}

		if (TextUtils.isEmpty(qids)) {
			ToastUtil.showToastWithGravity(ModuleLauncher.getActivity(),
					"防沉迷参数QIHOO_USER_ID为空，无法调用防沉迷", Toast.LENGTH_LONG, Gravity.BOTTOM);
			return false;
		}

		HashMap params = new HashMap();
		params.put("qids", qids);
		params.put("access_token", access_token);
		params.put("idcard_check_type", idcardCheckType);

		// extraHeaders is null, so the handler issues a GET with the three params appended after
		// the trailing "?". A null or empty idcardCheckType is dropped from the query.
		return postSigned("https://pay.example/user/check_authentication.json?", params, null,
				new ApiRequest() {
					@Override
					public void onResult(ApiResponse result) {
						if (result != null && result.isSuccess()) {

							final String body = result.body;
							CommonLog.debug("654okhttp", "防沉迷原始数据 （母体）：【"
									+ result.body + "】");

							try {
								// A body like {"ret":[1]} becomes
								// {"error_code":"0","error_msg":...,"content":{"ret":[1]}}. A body
								// whose "ret" array is empty is left unchanged, and one that fails
								// to parse, or has no "ret" key, gets the saved original back.
								JSONObject json = new JSONObject(result.body);
								JSONArray ret = json.getJSONArray("ret");
								if (ret != null && ret.length() > 0) {
									result.body = "{\"error_code\":\"0\",\"error_msg\":\"请求成功\",\"content\":"
											+ result.body + "}";
									CommonLog.debug("654okhttp",
											"组合防沉迷数据（母体） SUCCESS：【" + result.body
													+ "】");
								}

							} catch (Exception e) {
								result.body = body;
							}

						}

						// The callback also runs for failed results, which arrive unmodified.
						if (callback != null) {
							callback.onResult(result);
						}
					}
				});
	}

	public static void checkAuthenticationFromIntent(Intent serviceParam,
			final IDispatcherCallback callback) {
		if (serviceParam == null || callback == null) {
			return;
		}

		String access_token = serviceParam
				.getStringExtra("access_token");
		String qids = serviceParam.getStringExtra("qihoo_user_id");
		String idcardCheckType = RealNameStore.getRealNameSource(serviceParam);

		boolean sent = checkAuthentication(access_token, qids, idcardCheckType,new ApiRequest() {

			@Override
			public void onResult(ApiResponse result) {
				if (result != null && result.isSuccess()) {
					callback.onFinished(result.body);

				} else {
					callback.onFinished(null);
				}
			}
		});
		// When nothing was sent, the ApiRequest above never runs, so null is reported here
		// instead.
		if (!sent) {
			callback.onFinished(null);
		}
	}

	/**
	 * Handles the cookie the same way as postInternal, but the encrypted handler sends textBody
	 * along with params; the boolean comes straight from its request call.
	 */
	public static boolean postText(@NonNull String baseUrl, HashMap params, StringBuilder textBody, ApiRequest requestObj) {
		EncryptedApiHandler h = new EncryptedApiHandler();

		String cookie = ModuleLauncher.getCookie();
		if (!TextUtils.isEmpty(cookie)) {
			h.addHeader("Cookie", cookie);
		}

		return h.request(ModuleLauncher.getActivity(), baseUrl, params, textBody, requestObj);
	}
}
