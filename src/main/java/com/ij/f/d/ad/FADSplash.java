/*
 * Shows a splash ad through FADSplashProxy. loadAd starts a one-ad request via
 * AdManager.requestFad with the proxy's listener. getView hands out the prepared splash view: it
 * reports the show, calls onAdShow and starts the skip countdown. Because getView clears
 * proxy.splashView, a repeated call returns null unless the proxy has set a new view in between.
 */
package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.ij.common.AdReporter;
import com.ij.common.Logger;
import com.ij.fad.data.FADSplashProxy;
import com.ij.fad.data.CountDownRestarter;
import com.ij.f.d.response.AdManager;

/**
 * 开屏广告封装类
 * 
 */
public class FADSplash {

	private FADSplashProxy proxy;
	private FADSplashLisener listener;

	/**
	 * 开屏页
	 * @param activity
	 * @param targetView
	 * @param posId      广告位id
	 * @param appId      应用ID
	 * @param listener   开屏页的监听
	 */
	public FADSplash(Activity activity, View targetView, String posId,
			String appId, FADSplashLisener listener) {
		this.listener = listener;
		this.proxy = new FADSplashProxy(activity, targetView, posId, appId, listener);
	}

	public View getView() {
		if (proxy != null){
			if (proxy.splashView != null) {
				// Reports with code 3 and source 4, where loadAd uses code 0 with the same source.
				AdReporter.report(null, proxy.posId, 3, 4);
				if (proxy.splashListener != null) {
					proxy.splashListener.onAdShow();
				}
				FADSplashProxy.SplashView splashView = proxy.splashView;
				// 显示倒计时并开始计时
				if (splashView.skipView != null) {
					splashView.skipView.setVisibility(View.VISIBLE);
					// Resets the countdown display, creates the handler on first use and clears
					// the finished flag. Only then is the first tick posted, one second later.
					splashView.setCountDown(splashView.countDown);
					if (splashView.handler == null) {
						splashView.handler = new Handler();
					}
					FADSplashProxy.setFinished(proxy, false);
					splashView.handler.postDelayed(new CountDownRestarter(splashView), 1000L);
				}
			}
			// Hands out the view, possibly null, and forgets it so it is shown at most once.
			FADSplashProxy.SplashView view = proxy.splashView;
			proxy.splashView = null;
			return view;
		}
		return null;
	}

	/**
	 * 加载广告
	 */
	public void loadAd() {
		if (proxy != null){
			// A splash always requests a single ad.
			proxy.adCount = 1;
			// A blank position id goes to the error path before any report or request.
			if (null == proxy.posId || proxy.posId.trim().length() == 0) {
				proxy.notifyError(-1, "pos id is null");
				return;
			}

			if (proxy.adRequest != null) {
				proxy.adRequest.cancel();
				proxy.adRequest = null;
			}

			Logger.log(proxy.tag, "load fad splash begin");
			AdReporter.report(null, proxy.posId, 0, 4);
			proxy.adRequest = AdManager.requestFad(proxy.posId, proxy.listener);
		}
	}
}
