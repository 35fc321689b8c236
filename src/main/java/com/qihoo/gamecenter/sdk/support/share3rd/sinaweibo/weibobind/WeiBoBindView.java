package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** The Weibo bind page: the bind URL the server gave (weibo_bind_url), in a web view. */
public class WeiBoBindView extends FrameLayout {
	private final WebView webView;

	public WeiBoBindView(Activity activity, Intent intent) {
		super(activity);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(intent.getStringExtra("weibo_bind_url"));
	}

	public void onFinish() {
		webView.stopLoading();
		webView.destroy();
	}
}
