package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.login.plugin.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;

/**
 * The web page layer (function code 263): the page of WEBVIEW_LAYER_EXTRA_URL under the title of
 * WEBVIEW_LAYER_EXTRA_TITLE; back closes it.
 */
public class LoginModuleAction implements ModuleHandlers.ActionHandler {
	@Override
	public void run(ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		CryptoUtils.setFullScreen(intent.getBooleanExtra("screen_orientation", true), activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				LinearLayout root = new LinearLayout(activity);
				root.setOrientation(LinearLayout.VERTICAL);
				TextView title = new TextView(activity);
				title.setText(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
				WebView webView = new WebView(activity);
				webView.setWebViewClient(new WebViewClient());
				root.addView(title);
				root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				activity.setContentView(root);
				webView.loadUrl(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
			}

			@Override
			public void onBackPressedControl() {
				activity.finish();
			}
		});
	}
}
