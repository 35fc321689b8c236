package com.qihoo.gameunionforsdk.hostapi;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

/** Stand-in for the game-union plugin: what the host (this SDK) offers the plugin. */
public interface IHostApi {
	void logD(String tag, Object... params);

	String httpPost(Context ctx, String url, Map params);

	String httpGet(Context ctx, String url, Map params);

	IGameUnionPluginWebView createGameUnionPluginWebView(Activity ctx, WebView parentWebView);
}
