package com.qihoo.gamecenter.sdk.support.gameunionplugin.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;

/** The frame the game-union plugin's web page shows in. */
public class GameUnionPluginWebFrameView extends FrameLayout implements IGameUnionPluginWebView {

	public GameUnionPluginWebFrameView(Activity activity, WebView parentWebView) {
		super(activity);
		if (parentWebView != null && parentWebView.getParent() == null) {
			addView(parentWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
}
