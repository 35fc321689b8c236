/*
 * Static helpers that link the SDK to the game union plugin engine. handleGameUnionUrl recognises
 * marked URLs and launches an SDK activity whose intent carries the url and screen_orientation
 * extras that GameUnionAction reads. That action later calls callGameUnionPlugin, which gives
 * TransferEngine the package, account and cookie values before starting the transfer. initHostApi
 * registers an IHostApi that lets the plugin log, make HTTP GET and POST requests through
 * HttpImageAgentImpl, and create web frame views.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.ui.GameUnionPluginWebFrameView;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gameunionforsdk.TransferEngine;
import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class GameUnionPluginUtils {

	public static boolean handleGameUnionUrl(Context context, String url) {
		Log2.debug("GameUnionPlugin", "checkUrlForGameUnionPlugin: ", url);
		// A null context or an empty url returns false without doing anything.
		if (!TextUtils.isEmpty(url) && context != null) {
			
			try {
				
				// Only URLs containing this marker are handled; any other URL returns false so the
				// caller can treat it normally.
				if (url.contains("from=dtchajian")) {
					if(url.contains("pname=#"))
					{
						// Every occurrence of the placeholder is replaced with the running app's
						// package name.
						url=url.replace("pname=#", "pname="+context.getPackageName());
					}
					Log2.debug("GameUnionPlugin", "url: ", url);
					Intent intent = new Intent();
					intent.putExtra("function_code", 2088);
					intent.putExtra("url", url);
					// True only when the current configuration is landscape; portrait or undefined
					// orientation passes false.
					intent.putExtra("screen_orientation", context.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
					intent.putExtra("is_in_sdk_call", true);
					CryptoUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {
						
						@Override
						public void onFinished(String data) {
						}
					});
					return true;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				Log2.error("GameUnionPlugin", "checkUrlForGameUnionPlugin error: ", t);
			}
		}
		return false;
	}

	public static void callGameUnionPlugin(Context activity, String url, String param) {
		try {
			HashMap<String, String> stringParams = new HashMap<String, String>();
			stringParams.put("", activity.getPackageName());
			String accountname = LoginCookieUtils.getAccountName();
			if (!TextUtils.isEmpty(accountname)) {
				stringParams.put("", accountname);
			}
			String[] cookies = LoginCookieUtils.getCookieParts();
			// Cookie values are added only when there are at least two parts and the first two are
			// both non-empty.
			if (cookies != null && cookies.length > 1 && !TextUtils.isEmpty(cookies[0]) && !TextUtils.isEmpty(cookies[1])) {
				stringParams.put("", cookies[0]);
				stringParams.put("", cookies[1]);
			}
			TransferEngine.intStance(stringParams);
			TransferEngine.dotransferForSdk(activity, url, param);
		} catch (Throwable t) {
			t.printStackTrace();
			Log2.error("GameUnionPlugin", "callGameUnionPlugin error: ", t);
		}
	}

	public static void initHostApi(Context ctx) {

		HostApiProxy.getInstance().init(new IHostApi() {

			@Override
			public void logD(String tag, Object... params) {
				Log2.debug(tag, params);
			}

			@Override
			public String httpPost(Context ctx, final String url, Map params) {
				try {
					Log2.debug("GameUnionPlugin", "httppost: ", url, " params: ", params);
					List<NameValuePair> p = new ArrayList<NameValuePair>();
					if (params != null && !params.isEmpty()) {
						Set<String> keys = params.keySet();
						for (final String key : keys) {
							final String value = (String) params.get(key);
							// Each entry becomes an anonymous NameValuePair capturing its key and
							// value; a non-String value makes the cast throw, which ends in the
							// null return below.
							NameValuePair nvp = new NameValuePair() {
 
								@Override
								public String getValue() {
									return value;
								}

								@Override
								public String getName() {
									return key;
								}
							};
							p.add(nvp);
						}
					}
					return HttpImageAgentImpl.getInstance(ctx).post(p, url);
				} catch (Throwable t) {
					Log2.error("GameUnionPlugin", url, " http post error: ", t);
				}
				return null;
			}

			@Override
			public String httpGet(Context ctx, String url, Map params) {
				try {
					Log2.debug("GameUnionPlugin", "httpget: ", url, " params: ", params);
					// Build the query string from the parameter map
					StringBuilder sb = new StringBuilder();
					if (params != null && !params.isEmpty()) {
						Set<String> keys = params.keySet();
						for (String key : keys) {
							String value = (String) params.get(key);
							// Keys and values are appended verbatim in the map's iteration order,
							// each followed by an ampersand.
							sb.append(key).append("=").append(value).append("&");
						}
					}
					String temp = sb.toString();
					if (!TextUtils.isEmpty(temp)) {
						// Drops the trailing ampersand; for example a map of a=1 and b=2 yields
						// "a=1&b=2", or "b=2&a=1" depending on iteration order.
						temp = temp.substring(0, temp.length() - 1);
					}
					if (!TextUtils.isEmpty(temp)) {
						// A question mark is added only when there are parameters and the url does
						// not already end with one, so "base" becomes "base?a=1&b=2" and an empty
						// map leaves the url unchanged.
						if (!url.endsWith("?")) {
							url += "?";
						}
					}
					String fullUrl = url + temp;
					Log2.debug("GameUnionPlugin", "get url: ", fullUrl);
					return HttpImageAgentImpl.getInstance(ctx).get(fullUrl);
				} catch (Throwable t) {
					Log2.error("GameUnionPlugin", url, " http get error: ", t);
				}
				return null;
			}

			@Override
			public IGameUnionPluginWebView createGameUnionPluginWebView(Activity ctx, WebView parentWebView) {
				return new GameUnionPluginWebFrameView(ctx, parentWebView);
			}

		});
	}
	
	
}
