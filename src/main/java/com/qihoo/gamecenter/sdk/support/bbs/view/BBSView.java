package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The forum or web page (page_url) in a web view: loaded when the window first has focus, back goes
 * back in the page's history, and a page's file field picks a file through the host activity.
 */
public class BBSView extends FrameLayout {
	private final Activity activity;
	private final Intent intent;
	private final WebView webView;
	private int fileChooserActivityCode;
	private ValueCallback<Uri> uploadMsg;
	private ValueCallback<Uri[]> uploadMsg2;

	public BBSView(Activity activity, Intent intent, boolean bbsFlag) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				uploadMsg2 = callback;
				BBSView.this.activity.startActivityForResult(params.createIntent(), fileChooserActivityCode);
				return true;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setFileChooserActivityCode(int code) {
		fileChooserActivityCode = code;
	}

	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}

	public ValueCallback getUploadMsg2() {
		return uploadMsg2;
	}

	public void setUploadMsg(ValueCallback<Uri> uploadMsg) {
		this.uploadMsg = uploadMsg;
	}

	public void setUploadMsg2(ValueCallback<Uri[]> uploadMsg2) {
		this.uploadMsg2 = uploadMsg2;
	}

	public void onFirstWindowFocus() {
		webView.loadUrl(intent.getStringExtra("page_url"));
	}

	public boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public void pauseView() {
		webView.onPause();
	}

	public void resumeView() {
		webView.onResume();
	}

	public void release() {
		webView.destroy();
	}
}
