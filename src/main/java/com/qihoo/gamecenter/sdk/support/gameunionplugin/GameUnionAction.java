/*
 * Runs as an action handler inside a host activity that shows a translucent loading layer, fetches
 * a parameter list for a URL and hands both to the plugin engine. run() stores the host and intent
 * extras, sets window features and orientation, and installs LayerControl. The host's later
 * onCreateControl call reaches setupLayout, so run() must come first because the layout reads the
 * stored url. fetchParams does the HTTP request on a new thread and returns to the UI thread
 * through postResult, and onParamsLoaded finishes the activity on every path.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GameUnionAction implements ModuleHandlers.ActionHandler {
	private Activity activity;
	private Intent intent;
	private String url;
	private ProgressView progressView;

	@Override
	public void run(ActivityHost host, Intent intent) {
		Log2.debug("GameUnionPluginLayer", "run entry!");
		activity = (Activity) host;
		this.intent = intent;
		url = this.intent.getStringExtra("url");
		// Window features must be requested before any content view is set, which only happens
		// later in setupLayout.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Defaults to landscape when the caller did not pass the extra.
		boolean landscape = this.intent.getBooleanExtra("screen_orientation", true);
		Log2.debug("GameUnionPluginLayer", "landscape: ", landscape);
		NetworkUtils.applyScreenOrientation(landscape, activity);
		// If the host is not an ActivityControlHost the cast fails, the error is only logged, and
		// no layout or request ever starts.
		try {
			((ActivityControlHost) activity).setActivityControl(new LayerControl((ActivityHost) activity));
		} catch (Throwable t) {
			Log2.error("GameUnionPluginLayer", "Set contorl error: ", t);
		}

	}

	private void setupLayout() {
		activity.getWindow().setBackgroundDrawable(null);
		FrameLayout main = new FrameLayout(activity);
		main.setBackgroundColor(0x40000000);
		activity.setContentView(main);

		progressView = new ProgressView(activity);
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(params);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		main.addView(progressView);

		// A null or empty url ends the activity at once without any request.
		if (TextUtils.isEmpty(url)) {
			activity.finish();
		} else {
			fetchParams();
		}
	}

	private void fetchParams() {
		progressView.showLoading("");
		new Thread(new Runnable() {

			private void postResult(final boolean success, final String arg) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onParamsLoaded(success, arg);
					}
				});
			}

			@Override
			public void run() {
				try {
					String url_ = "";
					// The request string is the whole encoded url extra followed by the package
					// name parameter.
					url_ += URLEncoder.encode(url);
					url_ += "&pname=" + activity.getPackageName();
					Log2.debug("GameUnionPluginLayer", "url: ", url_);
					String res = HttpImageAgentImpl.getInstance(activity.getApplicationContext()).get(url_);
					Log2.debug("GameUnionPluginLayer", "res: ", res);
					// If the response is not JSON or lacks content.data.list, res keeps the raw
					// response text and the result is still reported as success.
					try {

						JSONObject jsonObject = new JSONObject(res);
						JSONObject data = jsonObject.getJSONObject("content").getJSONObject("data");
						res = data.getJSONArray("list").toString();
					} catch (Throwable t) {
						Log2.error("GameUnionPluginLayer", "get data list error: ", t);
					}
					Log2.debug("GameUnionPluginLayer", "param res: ", res);
					postResult(true, res);
					return;
				} catch (Throwable t) {
					Log2.error("GameUnionPluginLayer", "fetchParams error: ", t);
				}
				// Reached only when building the request or the HTTP call threw.
				postResult(false, null);
			}
		}).start();
	}

	private void onParamsLoaded(boolean success, String res) {
		if (success) {
			GameUnionPluginUtils.callGameUnionPlugin(activity, url, res);
		}
		activity.finish();
	}

	private class LayerControl extends BaseActivityControl {

		public LayerControl(ActivityHost activityHost) {
			super(activityHost);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			setupLayout();
		}

		@Override
		public void onBackPressedControl() {
		}
	}
}
