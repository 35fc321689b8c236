/*
 * Loads and shows a single rewarded video over the KS protocol. loadAd builds the same request as
 * KSNative with the ad count fixed at 1 and clears proxy.rewardData before sending. showAd puts
 * the data and the loader into AdCache under the position id, then launches KSVideoAdActivity with
 * only that id. hasShown reads the impressed flag of the first entry in rewardData.impAdInfos.
 */
package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ij.common.AdCache;
import com.ij.common.AdReporter;
import com.ij.common.Logger;
import com.ij.f.d.response.AdManager;
import com.ij.fad.data.KsRewardLoader;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;
import com.ij.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KSRewardVideo {

	private KsRewardLoader proxy;

	public KSRewardVideo(Activity activity, String posId, String appId , KSRewardVideoListener listener){
		this.proxy = new KsRewardLoader(activity, posId, appId, listener);
	}
	
	/**
	 * 加载广告
	 */
	public void loadAd() {
		if (proxy != null){
			// A blank id fails here, before any report or request.
			if (null == proxy.posId || proxy.posId.trim().length() == 0) {
				proxy.notifyError(-1, "pos id is null");
				return;
			}

			if (proxy.request != null) {
				proxy.request.cancel();
				proxy.request = null;
			}

			Logger.log(proxy.tag, "load ks reward begin");

			// Any failure while building the request, such as a non-numeric posId or a missing
			// activity, is caught and sent to notifyError.
			try {
				// 获取fadConfig配置文件，用于获取协议版本
				FADConfig fadConfig = FADSDK.getInstance().getFadConfig();

				// 请求消息头封装
				KsRequest ksRequest = new KsRequest();
				ksRequest.setProtocolVersion(fadConfig == null ? null : fadConfig.getProtocolVersionKs());

				// app相关信息构造
				AppInfo appInfo = new AppInfo();
				appInfo.setAppId(proxy.appId);
				if (fadConfig != null) {
					appInfo.setPackageName(fadConfig.getPackageName());
				}
				ksRequest.setAppInfo(appInfo);

				List<AdSlot2> slots = new ArrayList<AdSlot2>();
				AdSlot2 slot = new AdSlot2();
				slot.setPosId(Long.parseLong(proxy.posId));
				// Rewarded video always asks for exactly one ad.
				slot.setAdNum(1);
				slots.add(slot);
				ksRequest.setImpInfo(slots);

				// 设备信息构造
				DeviceRequest device = new DeviceRequest();
				device.setImei(DeviceInfo.getDeviceId(proxy.activityRef.get()));
				device.setAndroidId(DeviceInfo.getSerialNumber(proxy.activityRef.get()));
				device.setLanguage(DeviceInfo.getLocale(proxy.activityRef.get()));
				device.setOsVersion(Build.VERSION.RELEASE);
				device.setOsType("1");

				int width = 0;
				int height = 0;
				// Before API 17 there is no getRealMetrics, so the older Display size calls are
				// used.
				if (Build.VERSION.SDK_INT < 17) {
					Display defaultDisplay = proxy.activityRef.get().getWindowManager().getDefaultDisplay();
					width = defaultDisplay.getWidth();
					height = defaultDisplay.getHeight();
				} else {
					@SuppressWarnings("deprecation")
					DisplayMetrics realMetrics = new DisplayMetrics();
					proxy.activityRef.get().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
					width = realMetrics.widthPixels;
					height = realMetrics.heightPixels;
				}
				device.setScreenWidth(width);
				device.setScreenHeight(height);
				ksRequest.setDeviceInfo(device);
				JSONObject json = new JSONObject();
				json.put("RequestMsgInfo", ksRequest);
				json.put("RuntimeInfo", DeviceInfo.getDeviceInfo(proxy.activityRef.get()));
				// Cleared first, so hasShown returns true and showAd does nothing until new reward
				// data is stored.
				proxy.rewardData = null;
				proxy.request = AdManager.requestKs(json.toString(), proxy.callback);
				AdReporter.report(null, proxy.posId, 0, 5);
			} catch (Exception e) {
				e.printStackTrace();
				proxy.notifyError(-1, "load ks reward error:" + e);
			}
		}
	}
	
	/**
	 * 展现广告
	 */
	public void showAd() {
		if (proxy != null){
			// If the activity is gone or no data is loaded, showAd returns quietly without calling
			// any listener method.
			if (proxy.activityRef.get() == null) {
				return;
			}
			if (proxy.rewardData != null) {
				// The cache is filled before the launch because the activity receives only the
				// position id. Loaders sharing a posId overwrite each other's entries.
				AdCache.putAdItem(proxy.posId, proxy.rewardData);
				AdCache.putCallback(proxy.posId, proxy);
				KSVideoAdActivity.launch(proxy.activityRef.get(), proxy.posId);
			}
		}
	}
	
	/**
	 * 奖励视频是否已展示过
	 */
	public boolean hasShown(){
		if (proxy != null){
			// Returns true when no data is loaded, so true also means nothing is ready to show.
			// Only the first impression entry is checked.
			return proxy.rewardData == null ? true : proxy.rewardData.impAdInfos.get(0).impressed;
		}
		return true;
	}
	
}
