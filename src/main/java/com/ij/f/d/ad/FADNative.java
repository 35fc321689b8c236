/*
 * Starts native ad loads for one position through a FadNativeLoader that keeps the request state.
 * loadAd stores the wanted count, rejects a blank position id, cancels any pending request and
 * reports the start. It then passes the loader's callback to AdManager.requestFad.
 */
package com.ij.f.d.ad;

import android.app.Activity;

import com.ij.common.AdReporter;
import com.ij.common.Logger;
import com.ij.fad.data.FadNativeLoader;
import com.ij.f.d.response.AdManager;

public class FADNative {

	private FadNativeLoader proxy;

	public FADNative(Activity activity, String posId, String appId , FADNativeListener listener){
		this.proxy = new FadNativeLoader(activity, posId, appId, listener);
	}
	
	/**
	 * 按指定的广告位加载数据
	 * @param attemptCount 加载广告的个数
	 */
	public void loadAd(int attemptCount){
		if (proxy != null){
			proxy.attemptCount = attemptCount;
			// A null, empty or whitespace-only id such as "  " fails here, before any report or
			// request is made.
			if (null == proxy.posId || proxy.posId.trim().length() == 0) {
				proxy.notifyError(-1, "pos id is null");
				return;
			}

			// The loader keeps a single request, so a new load cancels the old one first.
			if (proxy.request != null) {
				proxy.request.cancel();
				proxy.request = null;
			}

			Logger.log(proxy.tag, "load fad native begin");
			AdReporter.report(null, proxy.posId, 0, 4);
			proxy.request = AdManager.requestFad(proxy.posId, proxy.callback);
		}
	}
}
