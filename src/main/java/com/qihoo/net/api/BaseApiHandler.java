/*
 * Builds and runs OkHttp requests on one client shared by every handler instance, then hands the
 * outcome to an ApiRequest. sendRequest drives the flow: buildParams and buildGetUrl shape the
 * URL, a non-empty extraHeaders map turns the call into a form or multipart POST, default headers
 * are merged in, and the call is enqueued or executed. dispatchResponse and dispatchFailure fill
 * the ApiResponse and post onResult to the Activity's UI thread, dropping it once the Activity is
 * finishing. Subclasses change the request and result through the build and parse hooks.
 */
package com.qihoo.net.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.stats.ModuleKeys;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.net.api.model.ApiRequest;
import com.qihoo.net.api.model.ApiResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Callback;
import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Headers;
import qihoohttp.okhttp3.MultipartBody;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;

public class BaseApiHandler {

	/**
	 * Static, so every handler and subclass shares one lazily built client and its cache.
	 */
	protected static final OkHttpHolder httpClient = new OkHttpHolder();
	
	/**
	 * Per-instance headers. Entries from addHeader persist across calls on the same handler, and
	 * sendRequest adds User-Agent into this same map.
	 */
	protected HashMap headers = null;
	protected boolean async = true;
	
	/**
	 * Record of the latest sendRequest. The async path captures its own final reference, so a
	 * later call on the same handler cannot swap the record a pending callback fills.
	 */
	private ApiResponse currentResult = null;
	
	protected boolean autoRetry = true;

	protected boolean needPackageName = false;
	
	public boolean send(@NonNull Activity context, @NonNull String requestUrl, HashMap params, HashMap extraHeaders, ApiRequest requestObj) {
		// Activity 被关闭时，不再发出请求。
		if (context == null || context.isFinishing())
			return false;

		return sendRequest(context, requestUrl, params, extraHeaders, requestObj);
	}

	/**
	 * When set, a non-empty extraHeaders map is sent as multipart form data instead of url-encoded
	 * form data.
	 */
	private boolean multipart = false;
	public void useMultipart() {
		multipart = true;
	}
	
	public void addHeader(String name, String value) {

		if (headers == null)
			headers = new HashMap();
		
		headers.put(name, value);
	}


	private HashMap withDefaultHeaders(HashMap src) {
		if (src == null) {
			src = new HashMap();
		}

		Context c = ModuleLauncher.getAppContext();
		String userAgent = AppInfo.getUserAgent(c);

		// A User-Agent set earlier through addHeader takes precedence over the app default.
		if (!src.containsKey("User-Agent")) {
			src.put("User-Agent", userAgent);
		}

		return src;
	}

	// Drops the query part so tokens in the parameters stay out of the log.
	private static String stripQuery(String url) {
		if (url == null)
			return null;
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Returns false only for the early checks and for an empty URL, which includes a null URL from
	 * a signing subclass. True means the call was handed to OkHttp; the outcome then arrives only
	 * through requestObj.
	 */
	protected boolean sendRequest(@NonNull final Context context, @NonNull final String serviceUrl,
			HashMap params, HashMap extraHeaders, final ApiRequest requestObj) {
		
		if (context == null || TextUtils.isEmpty(serviceUrl))
			return false;

		if (httpClient.getClient() == null)
			return false;

		currentResult = new ApiResponse();

		params = buildParams(context, params);

		currentResult.url = buildGetUrl(context, serviceUrl, params, currentResult);
		CommonLog.debug("httpUrl", "httpUrl = " + stripQuery(currentResult.url));

		if (TextUtils.isEmpty(currentResult.url))
			return false;

		// Notifies another module of the base URL. Any exception it throws is ignored, so it
		// cannot stop the request.
		try {
			HashMap h = new HashMap();
			h.put("baseUrl", serviceUrl);
			ModuleLauncher.invokeModule(context, ModuleKeys.HTTP_REQUEST, h);
		} catch (Exception e1) {
		}

		// The built URL goes through ServerConfig.redirect before use, so the final host may
		// differ from serviceUrl.
		Request.Builder builder = new Request.Builder().url(ServerConfig.redirect(currentResult.url));
		// The map named extraHeaders becomes the POST body, not HTTP headers. A null or empty map
		// means a GET with no body.
		if (extraHeaders != null && extraHeaders.size() > 0) {
			if (multipart) {
				builder.method("POST", buildMultipartBody(extraHeaders, currentResult));
			} else {
				builder.method("POST", buildFormBody(extraHeaders, currentResult));
			}
		} else {
			builder.method("GET", null);
		}

		this.headers = withDefaultHeaders(this.headers);

		if (this.headers != null && this.headers.size() > 0)
			builder.headers(Headers.of(this.headers));
		
		Call call = httpClient.getClient().newCall(builder.build());

		if (async) {
			final ApiResponse result = currentResult;
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					dispatchFailure(context, result, requestObj, e);
				}

				@Override
				public void onResponse(Call call, Response response) {
					dispatchResponse(context, result, requestObj, response);
				}
			});
			
			
		} else {
			// done marks that execute returned, so only an IOException raised before a response
			// exists is reported as a failure. A null response is reported as a failure with no
			// exception.
			boolean done = false;
			try {
				Response response = call.execute();
				done = true;

				if (response == null) {
					dispatchFailure(context, currentResult, requestObj, null);
				} else {
					dispatchResponse(context, currentResult, requestObj,response);
				}
				
				
			} catch (IOException e) {
				if (!done) {
					dispatchFailure(context, currentResult, requestObj, e);
				}
			}
		}
		
		return true;
	}
	
	private void dispatchResponse(@NonNull final Context c, final ApiResponse result, final ApiRequest requestObj, Response response) {
		// With no listener, the body is closed so the connection is released.
		if (requestObj == null) {
			if (response.body() != null)
				response.body().close();
			return;
		}
				
		parseResponse(c, response, result);

		// For an Activity context, the listener runs on the UI thread and is skipped while the
		// Activity finishes. Any other context calls it directly on the current thread, which is
		// an OkHttp worker thread in async mode.
		if (c instanceof Activity) {
			Activity a = (Activity)c;
			if (a.isFinishing()) {
				return;
			}
			
			a.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					requestObj.onResult(result);
				}
			});			
		} else {
			requestObj.onResult(result);
			
		}
	}
	
	private void dispatchFailure(@NonNull final Context context, @NonNull final ApiResponse result, final ApiRequest requestObj, IOException e) {
		if (result == null || context == null)
			return;
		
		result.exception = e;
		
		// Error reports need a non-empty exception message and AppInfo.canReportError. The
		// reported errurl keeps its query string; only the log line strips it.
		if (e != null && !TextUtils.isEmpty(e.getMessage())) {
			if (AppInfo.canReportError(context)) {
				try {
					HashMap h = new HashMap();
					h.put("errurl", result.url);
					h.put("errmsg", e.getMessage());

					ModuleLauncher.invokeModule(context, ModuleKeys.HTTP_ERROR, h);

					CommonLog.debug("654okhttp", "OKhttp 错误上报【" + stripQuery(result.url) + "】"
							+ "ERROR【" + e.getMessage() + "】");
				} catch (Exception ex) {
				}
			}
		}

		if (requestObj == null)
			return;
				
		// Delivered the same way as a response, so a finishing Activity gets no failure callback
		// either.
		if (context instanceof Activity) {
			Activity a = (Activity)context;
			if (a.isFinishing()) {
				return;
			}
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestObj.onResult(result);
				}
			});
		} else {
			requestObj.onResult(result);
		}
	}

	/**
	 * serviceUrl is expected to end with "?" or "&", since pairs follow it directly. index counts
	 * every entry, skipped ones included: with {a=1, b=""} iterated a then b the result is
	 * url+"a=1&", while b then a gives url+"a=1". Single-argument URLEncoder.encode uses the
	 * platform default charset.
	 */
	protected String buildGetUrl(Context context, String serviceUrl, HashMap params, ApiResponse record) {
		if (context == null || TextUtils.isEmpty(serviceUrl) || params == null || params.size() <= 0)
			return serviceUrl;
		
		StringBuilder buffer = new StringBuilder();
		buffer.append(serviceUrl);

		int index = 0;
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			index++;

			Map.Entry entry = (Map.Entry) it.next();

			if (entry == null)
				continue;

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;

			buffer.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));

			if (index < params.size())
				buffer.append("&");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Entries with an empty key or value are dropped. Null is returned only for an empty map or a
	 * null record.
	 */
	protected FormBody buildFormBody(HashMap extraHeaders, ApiResponse record) {

		if (extraHeaders == null || extraHeaders.size() <= 0 || record == null)
			return null;

		FormBody.Builder builder = new FormBody.Builder();

		for (Iterator it = extraHeaders.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry) it.next();

			if (entry == null)
				continue;

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;

			builder.add(key, value);
		}

		return builder.build();
	}

	/**
	 * Every part is a plain text field; no file parts are added here.
	 */
	protected MultipartBody buildMultipartBody(HashMap extraHeaders, ApiResponse record) {

		if (extraHeaders == null || extraHeaders.size() <= 0 || record == null)
			return null;

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		for (Iterator it = extraHeaders.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry) it.next();

			if (entry == null)
				continue;

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;

			builder.addFormDataPart(key, value);
		}

		return builder.build();
	}

	/**
	 * Hook for subclasses; the base returns params as given.
	 */
	protected HashMap buildParams(Context context, HashMap params) {
		return params;
	}
	
	/**
	 * Hook; the base leaves the record with only its url and any exception, and does not read or
	 * close the response.
	 */
	protected void parseResponse(@NonNull Context c, Response response, ApiResponse record) {
		
	}
	


}
