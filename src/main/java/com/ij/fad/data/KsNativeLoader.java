/*
 * Builds a JSON request describing the app, one ad slot and the device, and sends it with
 * AdManager.requestKs. The callback converts every AdData of the first returned template into a
 * NativeAdData. It keeps that template in response and caches the whole SplashAdData in AdCache
 * under the placement id. Each item stores its position in the template as its code, which
 * handleDownload and handleAction parse back to find the matching AdData. They use it to fire
 * tracking URLs, then open a browser or start a download. A load must succeed before either
 * handler runs, because both read response.adInfos.
 */
package com.ij.fad.data;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.ij.common.AdCache;
import com.ij.common.AdReporter;
import com.ij.common.DeviceInfo;
import com.ij.common.IntentLauncher;
import com.ij.common.Logger;
import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;
import com.ij.f.d.ad.FADSDK;
import com.ij.f.d.response.AdListener;
import com.ij.f.d.response.AdManager;
import com.ij.f.d.response.AdRequest;
import com.ij.f.d.response.Response2;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;
import com.ij.f.d.data.response.AdData;
import com.ij.f.d.data.response.AdTemplate;
import com.ij.f.d.data.response.SplashAdData;
import com.ij.f.d.data.response.SplashAdMaterial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KsNativeLoader {
    public final String tag = KsNativeLoader.class.getSimpleName();
    public int attemptCount = 1;
    private AdManager adManager = AdManager.getInstance();
    private FADNativeListener listener;
    public String posId;
    public String appId;
    public AdRequest request = null;
    /**
     * First template of the latest usable reply; set to null when a new request is sent and read
     * by handleDownload and handleAction.
     */
    public AdTemplate response = null;
    public WeakReference<Activity> activityRef = null;


    public KsNativeLoader(Activity activity, String appId, String posId, FADNativeListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.appId = appId;
        this.posId = posId;
    }

    private void notifyNoAd() {
        if (listener != null) {
            listener.onNoAD(new FADError(5004, "no fad"));
        }
        // Uses the fixed code 5004 and onNoAD, separate from onADError.
        AdReporter.report(posId, "no fad", 5);
        Log.e(tag, "no fad", new Exception("no fad"));
    }

    private void notifySuccess(List<FADNativeDataRef> data) {
        if (listener != null) {
            listener.onADLoaded(data);
        }
        Logger.log(tag, "load fad native success");

    }

    public final void notifyError(int code, String message) {
        if (listener != null) {
            // The listener receives null as the first argument; the Exception exists only to give
            // the log entry a stack trace.
            listener.onADError(null, new FADError(code, message));
        }
        AdReporter.report(posId, message, 5);
        Log.e(tag, message, new Exception(message));

    }

    /**
     * num is both recorded in attemptCount and sent as the number of ads requested for the slot.
     */
    private void startLoad(int num) {
        this.attemptCount = num;
        String msg = null;
        // A null, empty or whitespace-only placement id fails before any request is built.
        if (posId == null || posId.trim().length() == 0) {
            msg = "pos id is null";
            notifyError(-1, msg);
            return;
        }
        // 取消请求
        if (null != request) {
            // Keeps at most one tracked request per loader.
            request.cancel();
            request = null;
        }
        Logger.log(tag, "load ks native begin");
        try {
            FADConfig config = FADSDK.getInstance().getFadConfig();
            KsRequest requestMsg = new KsRequest();
            requestMsg.setProtocolVersion(config.getProtocolVersionKs());
            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(this.appId);
            if (null != config) {
                appInfo.setPackageName(config.getPackageName());
            }
            requestMsg.setAppInfo(appInfo);
            List<AdSlot2> adSlots = new ArrayList<>();
            AdSlot2 slot2 = new AdSlot2();
            // The placement id must be numeric; a value such as "abc" throws
            // NumberFormatException, which the catch below turns into notifyError with "load ks
            // native error:" plus the exception text.
            slot2.setPosId(Long.parseLong(posId));
            slot2.setAdNum(num);
            adSlots.add(slot2);
            requestMsg.setImpInfo(adSlots);
            DeviceRequest device = new DeviceRequest();
            // Device fields are read from the Activity behind the weak reference. If it is gone,
            // the screen-size code below throws a NullPointerException, which ends in the catch
            // block.
            device.setImei(DeviceInfo.getDeviceId(activityRef.get()));
            device.setAndroidId(DeviceInfo.getSerialNumber(activityRef.get()));
            device.setLanguage(DeviceInfo.getLocale(activityRef.get()));
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setOsType("1");
            int width;
            int height;
            // getRealMetrics exists only from API 17 (JELLY_BEAN_MR1), so older systems fall back
            // to Display.getWidth and getHeight. From API 17 the real metrics give the full
            // physical display size.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Display display = activityRef.get().getWindowManager().getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
            } else {
                DisplayMetrics metric = new DisplayMetrics();
                activityRef.get().getWindowManager().getDefaultDisplay().getRealMetrics(metric);
                width = metric.widthPixels; // 屏幕宽度（像素）
                height = metric.heightPixels; // 屏幕高度（像素）
            }
            device.setScreenWidth(width);
            device.setScreenHeight(height);
            requestMsg.setDeviceInfo(device);
            JSONObject jsonReqeust = new JSONObject();
            jsonReqeust.put("RequestMsgInfo", requestMsg);
            jsonReqeust.put("RuntimeInfo", DeviceInfo.getDeviceInfo(activityRef.get()));
            // Cleared before sending so a template from an earlier reply does not stay paired with
            // a new request.
            response = null;
            request = AdManager.requestKs(jsonReqeust.toString(), callback);
            // The start is reported only after requestKs returned without throwing.
            AdReporter.report(null, posId, 0, 5);

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, "load ks native error:" + e);
            return;
        }

    }

    /**
     * Passed to every requestKs call made by startLoad; onFailure handles transport errors and
     * onResponse handles replies.
     */
    public AdListener callback = new AdListener() {
        @Override
        public void onFailure(Throwable e) {
            e.printStackTrace();
            notifyError(-1, "load fad failure");
            request = null;
        }

        @Override
        public void onResponse(Response2 response) {
            // Both the HTTP code and the body's StatusCode must be 200; otherwise the result is
            // notifyError.
            if (response.code == 200) {
                final String body = response.body;
                try {
                    Logger.log(tag, "load fad:" + body);
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("StatusCode");
                    if (200 == status) {
                        JSONObject data = json.optJSONObject("Data");
                        if (data != null) {
                            SplashAdData ad = new SplashAdData(data);
                            // An ad exists only when result is 1 and at least one template came
                            // back; only the first template is turned into items, and anything
                            // else is reported as no ad.
                            if (ad.result == 1 && ad.impAdInfos.size() > 0) {
                                KsNativeLoader.this.response = ad.impAdInfos.get(0);
                                AdCache.putAdItem(posId, ad);
                                List<FADNativeDataRef> ads = new ArrayList<>();
                                List<AdData> adDataList = KsNativeLoader.this.response.adInfos;
                                for (AdData a : adDataList) {
                                    int clickType = a.baseInfo.adOperationType;
                                    int type = a.materialInfo.materialType;
                                    NativeAdData res = new NativeAdData();
                                    // adOperationType 1 maps to clickType 0 with appDownloadUrl as
                                    // the action URL; any other value maps to clickType 1 with
                                    // h5Url. For example, 2 gives clickType 1 and the H5 link.
                                    res.clickType = clickType == 1 ? 0 : 1;
                                    res.actionUrl = clickType == 1 ? a.conversionInfo.appDownloadUrl : a.conversionInfo.h5Url;
                                    // The code is the item's position in adDataList as text, such
                                    // as "0" or "1"; indexOf gives the first matching element.
                                    // handleDownload and handleAction parse it back to an index.
                                    res.code = "" + adDataList.indexOf(a);
                                    res.desc = a.baseInfo.adDescription;
                                    res.iconUrl = a.baseInfo.appIconUrl;
                                    // materialType 2 sets a single image URL. Type 3 collects into
                                    // imgList the URLs of every feature with featureType 2. Other
                                    // types leave both unset.
                                    if (type == 2) {
                                        res.imgUrl = a.materialInfo.getPrimaryDisplayUrl();
                                    } else if (type == 3) {
                                        List<SplashAdMaterial> materialList = a.materialInfo.materialFeatures;
                                        List<String> urls = new ArrayList<>();
                                        for (SplashAdMaterial m : materialList) {
                                            if (m.featureType == 2) {
                                                urls.add(m.materialUrl);
                                            }
                                        }
                                        res.imgList = urls;
                                    }
                                    res.title = a.baseInfo.appName;
                                    // Unlike clickType, this keeps the raw adOperationType value.
                                    res.actionType = a.baseInfo.adOperationType;
                                    res.activityRef = activityRef;
                                    res.posId = posId;
                                    ads.add(res);
                                }
                                // Reported once for the whole batch, before the listener receives
                                // the list.
                                AdReporter.report(null, posId, 1, 5);
                                notifySuccess(ads);
                            } else {
                                notifyNoAd();
                            }

                        } else {
                            notifyNoAd();
                        }
                    } else {
                        String fi = json.getString("MsgInfo");
                        notifyError(status, fi);
                    }
                } catch (Exception e) {
                    Log.e(tag, "解析body[" + body + "]失败", e);
                    notifyError(-1, "parse fad error");
                }
            } else {
                notifyError(-1, "load fad error");
            }
        }
    };


    /**
     * Parses the item's code back into an index into response.adInfos and, if the index is in
     * range, sends that AdData's showUrl to reportTrack. A non-numeric code is only printed.
     */
    private void handleDownload(FADNativeDataRef ad) {
        try {
            List<AdData> adDataList = response.adInfos;
            int clickIndex = Integer.parseInt(ad.getCode());
            // Out-of-range indices are skipped; with two ads, a code of "2" sends nothing.
            if (clickIndex >= 0 && clickIndex < adDataList.size()) {
                AdData adData = adDataList.get(clickIndex);
                String downloadUrl = adData.baseInfo.showUrl;
                if (!TextUtils.isEmpty(downloadUrl)) {
                    AdManager.getInstance().reportTrack(activityRef.get(), downloadUrl);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        // Reported whether or not a tracking URL was sent.
        AdReporter.report(null, posId, 3, 5);
    }

    /**
     * Fires the matching AdData's clickUrl the same way handleDownload fires showUrl, then
     * performs the click action and reports it.
     */
    private void handleAction(FADNativeDataRef ad) {
        try {
            List<AdData> adDataList = response.adInfos;
            int clickIndex = Integer.parseInt(ad.getCode());
            if (clickIndex >= 0 && clickIndex < adDataList.size()) {
                AdData adData = adDataList.get(clickIndex);
                String clickUrl = adData.baseInfo.clickUrl;
                if (!TextUtils.isEmpty(clickUrl)) {
                    AdManager.getInstance().reportTrack(activityRef.get(), clickUrl);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        //点击
        if (activityRef != null && activityRef.get() != null) {
            if (1 == ad.getActionType()) {
                IntentLauncher.openBrowser(activityRef == null ? null : activityRef.get(), ad.getActionUrl());
            } else if (ad.getActionType() == 0) {
                IntentLauncher.startDownloadService(activityRef == null ? null : activityRef.get(), ad.getActionUrl(), ad.getTitle());
            }
        }
        // Reported even when no action was launched.
        AdReporter.report(null, posId, 4, 5);
    }

}
