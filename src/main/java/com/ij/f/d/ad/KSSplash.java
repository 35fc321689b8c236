/*
 * Shows a splash ad over the KS protocol. loadAd builds a one-slot KsRequest that carries the
 * screen size on both the slot and the device, clears proxy.splashAd and sends the request with
 * proxy.loadCallback. getView fires the first ad's show URL, reports the show, calls onAdShow,
 * starts the skip countdown and hands the view out once.
 */
package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.ij.common.AdReporter;
import com.ij.common.DeviceInfo;
import com.ij.common.Logger;
import com.ij.f.d.response.AdManager;
import com.ij.fad.data.KSSplashProxy;
import com.ij.fad.data.KsCountDownRestarter;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 开屏广告封装类
 * 
 * 
 */
public class KSSplash {

	private KSSplashProxy proxy;
	private FADSplashLisener listener;

	/**
	 * 开屏页
	 * 
	 * @param activity
	 * @param targetView
	 * @param posId
	 *            广告位id
	 * @param appId
	 *            应用ID
	 * @param listener
	 *            开屏页的监听
	 */
	public KSSplash(Activity activity, View targetView, String posId,
			String appId, FADSplashLisener listener) {
		this.listener = listener;
		this.proxy = new KSSplashProxy(activity, targetView, posId, appId, listener);
	}

	public View getView() {
		if (proxy != null){
			if (proxy.splashView != null) {
				// Only NumberFormatException is caught here. Other exceptions from reading the
				// first ad reach the caller of getView.
				try {
					// With no splashAd, or an empty show URL, tracking is skipped but the report
					// and onAdShow still run.
					String url = proxy.splashAd == null ? null : proxy.splashAd.getFirstAdInfo().baseInfo.showUrl;
					if (!TextUtils.isEmpty(url)) {
						AdManager.getInstance().reportTrack(proxy.activityRef.get(), url);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Reports code 3 for the slotId with source 5, matching KSNative's show report.
				AdReporter.report(null, proxy.slotId, 3, 5);
				if (proxy.listener != null) {
					proxy.listener.onAdShow();
				}
				KSSplashProxy.SplashView splashView = proxy.splashView;
				// 显示倒计时并开始计时
				if (splashView.skipView != null) {
					splashView.skipView.setVisibility(View.VISIBLE);
					splashView.setCountDown(splashView.countDown);
					if (splashView.handler == null) {
						splashView.handler = new Handler();
					}
					// The stopped flag is cleared before the first tick is posted 1000 ms later.
					KSSplashProxy.setStopped(proxy, false);
					splashView.handler.postDelayed(new KsCountDownRestarter(splashView), 1000L);
				}
			}
			// The view is handed out once and the field cleared, so a second call returns null
			// unless a new view was set.
			KSSplashProxy.SplashView view = proxy.splashView;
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
			proxy.adCount = 1;
			// A blank slotId, e.g. " ", takes the error path before any request.
			if (null == proxy.slotId || proxy.slotId.trim().length() == 0) {
				proxy.notifyError(-1, "pos id is null");
				return;
			}

			if (proxy.adRequest != null) {
				proxy.adRequest.cancel();
				proxy.adRequest = null;
			}

			Logger.log(proxy.tag, "load ks splash begin");

			try {
				FADConfig fadConfig = FADSDK.getInstance().getFadConfig();

				KsRequest ksRequest = new KsRequest();
				ksRequest.setProtocolVersion(fadConfig == null ? null : fadConfig.getProtocolVersionKs());

				AppInfo appInfo = new AppInfo();
				// placeId is sent as the app id, and slotId as the slot's position id.
				appInfo.setAppId(proxy.placeId);
				if (fadConfig != null) {
					appInfo.setPackageName(fadConfig.getPackageName());
				}
				ksRequest.setAppInfo(appInfo);

				List<AdSlot2> slots = new ArrayList<AdSlot2>();
				AdSlot2 slot = new AdSlot2();
				slot.setPosId(Long.parseLong(proxy.slotId));
				slot.setAdNum(1);
				slots.add(slot);
				ksRequest.setImpInfo(slots);

				DeviceRequest device = new DeviceRequest();
				device.setImei(DeviceInfo.getDeviceId(proxy.activityRef.get()));
				device.setAndroidId(DeviceInfo.getSerialNumber(proxy.activityRef.get()));
				device.setLanguage(DeviceInfo.getLocale(proxy.activityRef.get()));
				device.setOsVersion(Build.VERSION.RELEASE);
				device.setOsType("1");

				// Both are assigned in each branch below, so no initial value is needed.
				int width;
				int height;
				if (Build.VERSION.SDK_INT < 17) {
					Display defaultDisplay = proxy.activityRef.get().getWindowManager().getDefaultDisplay();
					width = defaultDisplay.getWidth();
					height = defaultDisplay.getHeight();
				} else {
					DisplayMetrics realMetrics = new DisplayMetrics();
					proxy.activityRef.get().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
					width = realMetrics.widthPixels;
					height = realMetrics.heightPixels;
				}
				// 广告位也带上屏幕尺寸
				long slotWidth = width;
				slot.width = slotWidth;
				slot.put("width", slotWidth);
				long slotHeight = height;
				slot.height = slotHeight;
				slot.put("height", slotHeight);
				device.setScreenWidth(slotWidth);
				device.setScreenHeight(slotHeight);
				ksRequest.setDeviceInfo(device);
				JSONObject json = new JSONObject();
				json.put("RequestMsgInfo", ksRequest);
				json.put("RuntimeInfo", DeviceInfo.getDeviceInfo(proxy.activityRef.get()));
				// Cleared before sending, so getView skips show tracking until the callback stores
				// a new ad.
				proxy.splashAd = null;
				proxy.adRequest = AdManager.requestKs(json.toString(), proxy.loadCallback);
				AdReporter.report(null, proxy.slotId, 0, 5);
			} catch (Exception e) {
				// Any failure, including a non-numeric slotId or a collected activity, ends in
				// notifyError with the exception text appended.
				e.printStackTrace();
				proxy.notifyError(-1, "load ks splash error:" + e);
			}
		}
	}
}
