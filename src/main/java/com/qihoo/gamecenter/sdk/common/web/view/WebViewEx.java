package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.webkit.WebView;

/** The SDK pages' web view. */
public class WebViewEx extends WebView {
	public WebViewEx(Context context) {
		super(context);
	}
}
