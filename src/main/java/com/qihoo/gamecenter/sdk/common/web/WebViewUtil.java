/*
 * Writes, reads and clears cookies in the WebView cookie store, and loads and tears down WebViews.
 * syncCookies checks whether the URL's host may receive cookies. It tries two fixed domains first,
 * then a JSON array of domains read from preferences under "qtWhiteList". Only on a match does it
 * call setCookies, which adds any missing expires, path and domain attributes to each cookie,
 * stores it and syncs. clearCookies, destroyWebView and loadUrl catch exceptions instead of
 * throwing them; only clearCookies logs them.
 */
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
	/**
	 * Returns true only when cookies were written. It returns false for an empty url, a null or
	 * empty cookie array, an unmatched host, an empty preference, or a preference that is not a
	 * valid JSON array.
	 */
	public static boolean syncCookies(Context context, String url, String[] cookies, String expires, String path, String domain)
	{
		if ((TextUtils.isEmpty(url)) || ((cookies == null) || (cookies.length < 1)))
		{
			CommonLog.debug("WebViewUtil", "The url or cookie is undefined. url=" + url);
			return false;
		}
		// The host is lowercased with Locale.US so matching does not depend on the device locale.
		// getHost() can return null, and isHostInDomain then returns false.
		String host = Uri.parse(url.trim()).getHost();
		if (host != null)
			host = host.toLowerCase(Locale.US);
		if ((isHostInDomain(host, "360.com")) || (isHostInDomain(host, "360.cn")))
		{
			setCookies(context, url, cookies, expires, path, domain);
			return true;
		}
		try
		{
			String whiteList = PrefUtils.getString(context, "qtWhiteList");
			CommonLog.debug("WebViewUtil", "云控Cookie域名列表 urls = " + whiteList);
			if (!TextUtils.isEmpty(whiteList))
			{
				JSONArray domains = new JSONArray(whiteList);
				// The first matching entry wins. An empty JSON array reaches the length check at
				// once and returns false.
				for (int i = 0;; i++)
				{
					if (i >= domains.length())
					{
						return false;
					}
					if (isHostInDomain(host, domains.getString(i)))
					{
						setCookies(context, url, cookies, expires, path, domain);
						return true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Matches the host itself or any subdomain. For example, host "a.example.org" and domain "
	 * .Example.org" become "example.org", and the host passes by ending with ".example.org".
	 * "badexample.org" fails because the leading dot is required.
	 */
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

	/**
	 * For example, cookie "k=v" with expires "X" and path "/" becomes "k=v; expires=X; path=/". A
	 * cookie already ending in ";" gets no separator, so "k=v;" becomes "k=v;expires=X". The
	 * attribute checks are plain substring searches, so "path=" anywhere in the cookie suppresses
	 * the path attribute.
	 */
	private static void setCookies(Context context, String url, String[] cookies, String expires, String path, String domain)
	{
		CommonLog.debug("WebViewUtil", "cookie defined  begin.  url=" + url);
		// createInstance must run before the later CookieSyncManager.getInstance().sync() call.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (int i = 0;; i++)
		{
			if (i >= cookies.length)
			{
				CookieSyncManager.getInstance().sync();
				CommonLog.debug("WebViewUtil", "cookie defined  end");
				return;
			}
			String cookie = cookies[i];
			// Null or empty entries are skipped without stopping the loop.
			if (!TextUtils.isEmpty(cookie))
			{
				cookie = cookie.trim();
				if ((!TextUtils.isEmpty(expires)) && (cookie.indexOf("expires=") == -1))
				{
					if (!cookie.endsWith(";"))
						cookie = cookie + "; ";
					cookie = cookie + "expires=" + expires.trim();
				}
				if ((!TextUtils.isEmpty(path)) && (cookie.indexOf("path=") == -1))
				{
					if (!cookie.endsWith(";"))
						cookie = cookie + "; ";
					cookie = cookie + "path=" + path.trim();
				}
				if ((!TextUtils.isEmpty(domain)) && (cookie.indexOf("domain=") == -1))
				{
					if (!cookie.endsWith(";"))
						cookie = cookie + "; ";
					cookie = cookie + "domain=" + domain.trim();
				}
				// only the cookie name is logged, never its value
				int nameEnd = cookie.indexOf('=');
				CommonLog.debug("WebViewUtil", "set cookie: ", nameEnd > 0 ? cookie.substring(0, nameEnd) : "");
				cookieManager.setCookie(url, cookie);
			}
		}
	}

	public static boolean hasCookie(String url)
	{
		if (TextUtils.isEmpty(url))
		{
			CommonLog.debug("WebViewUtil", "The url is undefined");
			return false;
		}
		String cookie = getCookie(url);
		CommonLog.debug("WebViewUtil", "The Synced Cookie: ", TextUtils.isEmpty(cookie) ? "none" : "present");
		return !TextUtils.isEmpty(cookie);
	}

	/**
	 * Returns whatever CookieManager reports for the URL, which may be null when none are stored.
	 */
	public static String getCookie(String url)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);
		return cookie;
	}

	public static void clearCookies(Context context)
	{
		CommonLog.debug("WebViewUtil", "clear all cookies");
		try
		{
			// The sync manager is created here so the getInstance() call after removal has an
			// instance to sync.
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
			return;
		}
		catch (Exception e)
		{
			CommonLog.error("WebViewUtil", e.toString());
		}
	}

	public static void destroyWebView(WebView webView)
	{
		CommonLog.debug("WebViewUtil", "destroy webView");
		if (webView == null)
			return;
		try
		{
			// The view is removed from its parent before destroy(), so the destroyed WebView no
			// longer sits in the layout.
			ViewGroup parent = (ViewGroup)webView.getParent();
			if (parent != null)
				parent.removeView(webView);
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			return;
		}
		catch (Exception e)
		{
		}
	}

	public static void loadUrl(WebView webView, String url)
	{
		CommonLog.debug("WebViewUtil", "webView=", webView != null ? webView.toString() : "null");
		CommonLog.debug("WebViewUtil", "loadUrl=", url);
		if ((webView != null) && (!TextUtils.isEmpty(url)))
			try
			{
				// removes the legacy searchBoxJavaBridge_ object before loading the page
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				// Loaded as a javascript: URL that blanks the bridge name in the page's global
				// scope, queued before the real URL.
				webView.loadUrl("javascript:searchBoxJavaBridge_=\"\";void(0)");
				webView.loadUrl(url);
			}
			catch (Exception e)
			{
			}
	}
}
