/*
 * Requests native ads over the KS protocol. loadAd builds a KsRequest from the saved config's
 * protocol version and package name, the app id, one slot with the numeric position id and count,
 * and device data. It sends this as JSON with runtime info through AdManager.requestKs. clicked
 * and exposured read proxy.response, which loadAd clears, and use an ad's code as an index into
 * response.adInfos to fire its tracking URL.
 */
package com.ij.f.d.ad;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ij.common.AdReporter;
import com.ij.common.DeviceInfo;
import com.ij.common.IntentLauncher;
import com.ij.common.Logger;
import com.ij.fad.data.KsNativeLoader;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;
import com.ij.f.d.data.response.AdData;
import com.ij.f.d.response.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KSNative {

	private KsNativeLoader proxy;

	public KSNative(Activity activity, String posId, String appId , FADNativeListener listener){
		this.proxy = new KsNativeLoader(activity, posId, appId, listener);
	}
	
	/**
	 * 按指定的广告位加载数据
	 * @param attemptCount 加载广告的个数
	 */
	public void loadAd(int attemptCount){
		if (proxy != null){
			proxy.attemptCount = attemptCount;
			if (null == proxy.posId || proxy.posId.trim().length() == 0) {
				proxy.notifyError(-1, "pos id is null");
				return;
			}

			if (proxy.request != null) {
				proxy.request.cancel();
				proxy.request = null;
			}

			Logger.log(proxy.tag, "load ks native begin");

			// Any exception while building the request leads to notifyError and no request is
			// sent. Examples are a non-numeric posId such as "abc" or a collected activity
			// returning null.
			try {
				// 获取fadConfig配置文件，用于获取协议版本
				FADConfig fadConfig = FADSDK.getInstance().getFadConfig();

				// 请求消息头封装
				KsRequest ksRequest = new KsRequest();
				// fadConfig is null when nothing was set or saved. The protocol version is then
				// null and no package name is added.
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
				// The position id must parse as a long, e.g. "1001" becomes 1001L.
				slot.setPosId(Long.parseLong(proxy.posId));
				slot.setAdNum(attemptCount);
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
				// getRealMetrics exists only from API 17. Older devices fall back to
				// Display.getWidth/getHeight, which may leave out system decorations.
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
				device.setScreenWidth(width);
				device.setScreenHeight(height);
				ksRequest.setDeviceInfo(device);
				JSONObject json = new JSONObject();
				json.put("RequestMsgInfo", ksRequest);
				json.put("RuntimeInfo", DeviceInfo.getDeviceInfo(proxy.activityRef.get()));
				// Cleared before sending, so clicked and exposured skip tracking until a new
				// response is stored.
				proxy.response = null;
				proxy.request = AdManager.requestKs(json.toString(), proxy.callback);
				// Reported after the request is issued, with source 5, where the FAD classes use
				// 4.
				AdReporter.report(null, proxy.posId, 0, 5);
			} catch (Exception e) {
				e.printStackTrace();
				proxy.notifyError(-1, "load ks native error:" + e);
			}
		}
	}
	
	/**
	 * 点击广告
	 */
	public void clicked(FADNativeDataRef ref) {
		// Uses ref.getCode() as an index. For example, "2" with three adInfos tracks
		// adInfos.get(2).baseInfo.clickUrl, while "3", "-1" or no response skips tracking. A
		// non-numeric code is caught, but navigation and the report still run.
		if (proxy != null){
			try {
				List<AdData> datas = proxy.response == null ? null : proxy.response.adInfos;
				int code = Integer.parseInt(ref.getCode());
				if (datas != null && code >= 0 && code < datas.size()) {
					String url = datas.get(code).baseInfo.clickUrl;
					if (!TextUtils.isEmpty(url)) {
						AdManager.getInstance().reportTrack(proxy.activityRef.get(), url);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (proxy.activityRef != null && proxy.activityRef.get() != null) {
				// An action type of 1 starts a download named by the title. Any other value opens
				// the action URL in a browser. Both are skipped if the activity is gone.
				if (1 != ref.getActionType()) {// 打开网页
					IntentLauncher.openBrowser(proxy.activityRef == null ? null : proxy.activityRef.get(), ref.getActionUrl());
				} else { // 下载app
					IntentLauncher.startDownloadService(proxy.activityRef == null ? null : proxy.activityRef.get(), ref.getActionUrl(), ref.getTitle());
				}
			}
			AdReporter.report(null, proxy.posId, 4, 5);
		}
	}
	
	/**
	 * 展现广告
	 */
	public void exposured(FADNativeDataRef ref) {
		// Uses the same index lookup as clicked but fires showUrl, and never navigates.
		if (proxy != null){
			try {
				List<AdData> datas = proxy.response == null ? null : proxy.response.adInfos;
				int code = Integer.parseInt(ref.getCode());
				if (datas != null && code >= 0 && code < datas.size()) {
					String url = datas.get(code).baseInfo.showUrl;
					if (!TextUtils.isEmpty(url)) {
						AdManager.getInstance().reportTrack(proxy.activityRef.get(), url);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			AdReporter.report(null, proxy.posId, 3, 5);
		}
	}
}
