package com.qihoo.gamecenter.sdk.common.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Locale;

public class WebViewUtil
{
	public static boolean syncCookies(Context paramContext, String paramString1, String[] paramArrayOfString, String paramString2, String paramString3, String paramString4)
	{
		if ((TextUtils.isEmpty(paramString1)) || ((paramArrayOfString == null) || (paramArrayOfString.length < 1)))
		{
			CommonLog.debug("WebViewUtil", "The url or cookie is undefined. url=" + paramString1);
			return false;
		}
		String host = Uri.parse(paramString1.trim()).getHost();
		if (host != null)
			host = host.toLowerCase(Locale.US);
		if ((isHostInDomain(host, "360.com")) || (isHostInDomain(host, "360.cn")))
		{
			setCookies(paramContext, paramString1, paramArrayOfString, paramString2, paramString3, paramString4);
			return true;
		}
		try
		{
			String str = PrefUtils.getString(paramContext, "qtWhiteList");
			CommonLog.debug("WebViewUtil", "云控Cookie域名列表 urls = " + str);
			if (!TextUtils.isEmpty(str))
			{
				JSONArray localJSONArray = new JSONArray(str);
				for (int i = 0;; i++)
				{
					if (i >= localJSONArray.length())
					{
						return false;
					}
					if (isHostInDomain(host, localJSONArray.getString(i)))
					{
						setCookies(paramContext, paramString1, paramArrayOfString, paramString2, paramString3, paramString4);
						return true;
					}
				}
			}
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
			return false;
		}
		return false;
	}

	private static boolean isHostInDomain(String host, String domain)
	{
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain))
			return false;
		String d = domain.trim().toLowerCase(Locale.US);
		if (d.startsWith("."))
			d = d.substring(1);
		if (d.length() == 0)
			return false;
		return host.equals(d) || host.endsWith("." + d);
	}

	private static void setCookies(Context paramContext, String paramString1, String[] paramArrayOfString, String paramString2, String paramString3, String paramString4)
	{
		CommonLog.debug("WebViewUtil", "cookie defined  begin.  url=" + paramString1);
		CookieSyncManager.createInstance(paramContext);
		CookieManager localCookieManager = CookieManager.getInstance();
		localCookieManager.setAcceptCookie(true);
		for (int i = 0;; i++)
		{
			if (i >= paramArrayOfString.length)
			{
				CookieSyncManager.getInstance().sync();
				CommonLog.debug("WebViewUtil", "cookie defined  end");
				return;
			}
			String str = paramArrayOfString[i];
			if (!TextUtils.isEmpty(str))
			{
				str = str.trim();
				if ((!TextUtils.isEmpty(paramString2)) && (str.indexOf("expires=") == -1))
				{
					if (!str.endsWith(";"))
						str = str + "; ";
					str = str + "expires=" + paramString2.trim();
				}
				if ((!TextUtils.isEmpty(paramString3)) && (str.indexOf("path=") == -1))
				{
					if (!str.endsWith(";"))
						str = str + "; ";
					str = str + "path=" + paramString3.trim();
				}
				if ((!TextUtils.isEmpty(paramString4)) && (str.indexOf("domain=") == -1))
				{
					if (!str.endsWith(";"))
						str = str + "; ";
					str = str + "domain=" + paramString4.trim();
				}
				// only the cookie name is logged, never its value
				int nameEnd = str.indexOf('=');
				CommonLog.debug("WebViewUtil", "set cookie: ", nameEnd > 0 ? str.substring(0, nameEnd) : "");
				localCookieManager.setCookie(paramString1, str);
			}
		}
	}

	public static boolean hasCookie(String paramString)
	{
		if (TextUtils.isEmpty(paramString))
		{
			CommonLog.debug("WebViewUtil", "The url is undefined");
			return false;
		}
		String str = getCookie(paramString);
		CommonLog.debug("WebViewUtil", "The Synced Cookie: ", TextUtils.isEmpty(str) ? "none" : "present");
		return !TextUtils.isEmpty(str);
	}

	public static String getCookie(String paramString)
	{
		CookieManager localCookieManager = CookieManager.getInstance();
		String str = localCookieManager.getCookie(paramString);
		return str;
	}

	public static void clearCookies(Context paramContext)
	{
		CommonLog.debug("WebViewUtil", "clear all cookies");
		try
		{
			CookieSyncManager.createInstance(paramContext);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
			return;
		}
		catch (Exception localException)
		{
			CommonLog.error("WebViewUtil", localException.toString());
		}
	}

	public static void destroyWebView(WebView paramWebView)
	{
		CommonLog.debug("WebViewUtil", "destroy webView");
		if (paramWebView == null)
			return;
		try
		{
			ViewGroup localViewGroup = (ViewGroup)paramWebView.getParent();
			if (localViewGroup != null)
				localViewGroup.removeView(paramWebView);
			paramWebView.removeAllViews();
			paramWebView.clearHistory();
			paramWebView.destroy();
			return;
		}
		catch (Exception localException)
		{
		}
	}

	public static void loadUrl(WebView paramWebView, String paramString)
	{
		CommonLog.debug("WebViewUtil", "webView=", paramWebView != null ? paramWebView.toString() : "null");
		CommonLog.debug("WebViewUtil", "loadUrl=", paramString);
		if ((paramWebView != null) && (!TextUtils.isEmpty(paramString)))
			try
			{
				// removes the legacy searchBoxJavaBridge_ object before loading the page
				paramWebView.removeJavascriptInterface("searchBoxJavaBridge_");
				paramWebView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
				paramWebView.loadUrl(paramString);
			}
			catch (Exception localException)
			{
			}
	}
}
