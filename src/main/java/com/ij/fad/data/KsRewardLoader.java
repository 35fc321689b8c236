/*
 * Loads one rewarded-video ad using the same request shape as the native loaders, with a single
 * slot asking for one ad, and keeps the parsed SplashAdData in rewardData. A successful reply only
 * signals onADLoad; playback starts separately with showVideo. showVideo places the data and this
 * object into AdCache under the placement id, then launches KSVideoAdActivity with that id. The
 * AdCache.Callback overrides forward playback events to the KSRewardVideoListener, so calls must
 * go loadReward, wait for onADLoad, then showVideo.
 */
package com.ij.fad.data;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.ij.common.AdCache;
import com.ij.common.AdReporter;
import com.ij.common.DeviceInfo;
import com.ij.common.Logger;
import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADSDK;
import com.ij.f.d.ad.KSRewardVideoListener;
import com.ij.f.d.ad.KSVideoAdActivity;
import com.ij.f.d.response.AdListener;
import com.ij.f.d.response.AdManager;
import com.ij.f.d.response.AdRequest;
import com.ij.f.d.response.Response2;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;
import com.ij.f.d.data.response.SplashAdData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends AdCache.Callback so the loader itself can be stored in AdCache and receive video events
 * for its placement.
 */
public final class KsRewardLoader extends AdCache.Callback {
    public final String tag = KsRewardLoader.class.getSimpleName();
    private int attemptCount = 1;
    private AdManager adManager = AdManager.getInstance();
    public WeakReference<Activity> activityRef = null;
    public AdRequest request = null;
    public String posId;
    public String appId;

    KSRewardVideoListener listener;
    /**
     * Null until a usable reply arrives; cleared at the start of every load and when a reply holds
     * no ad. showVideo does nothing while it is null.
     */
    public SplashAdData rewardData = null;

    public KsRewardLoader(Activity activity, String appId, String posId, KSRewardVideoListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.appId = appId;
        this.posId = posId;
    }

    private void loadReward() {
        // A null, empty or whitespace-only placement id is rejected before any request is built.
        if (posId == null || posId.trim().length() == 0) {
            notifyError(-1, "pos id is null");
            return;
        }
        // 取消请求
        if (null != this.request) {
            // Keeps at most one tracked request per loader.
            request.cancel();
            this.request = null;
        }
        Logger.log(tag, "load ks reward begin");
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
            // The placement id must be numeric; otherwise NumberFormatException ends in the catch
            // block as "load ks reward error:" plus the exception text.
            slot2.setPosId(Long.parseLong(posId));
            // A rewarded slot always asks for exactly one ad.
            slot2.setAdNum(1L);
            adSlots.add(slot2);
            requestMsg.setImpInfo(adSlots);
            DeviceRequest device = new DeviceRequest();
            device.setImei(DeviceInfo.getDeviceId(this.activityRef.get()));
            device.setAndroidId(DeviceInfo.getSerialNumber(this.activityRef.get()));
            device.setLanguage(DeviceInfo.getLocale(this.activityRef.get()));
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setOsType("1");
            int width;
            int height;
            // getRealMetrics exists only from API 17, so older systems use Display.getWidth and
            // getHeight. A missing Activity throws here and is reported through the catch.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Display display = this.activityRef.get().getWindowManager().getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
            } else {
                DisplayMetrics metric = new DisplayMetrics();
                this.activityRef.get().getWindowManager().getDefaultDisplay().getRealMetrics(metric);
                width = metric.widthPixels; // 屏幕宽度（像素）
                height = metric.heightPixels; // 屏幕高度（像素）
            }
            device.setScreenWidth(width);
            device.setScreenHeight(height);
            requestMsg.setDeviceInfo(device);
            JSONObject jsonReqeust = new JSONObject();
            jsonReqeust.put("RequestMsgInfo", requestMsg);
            jsonReqeust.put("RuntimeInfo", DeviceInfo.getDeviceInfo(this.activityRef.get()));
            // Cleared before sending so showVideo cannot play the previous ad while the new
            // request is pending.
            this.rewardData = null;
            this.request = AdManager.requestKs(jsonReqeust.toString(), callback);
            AdReporter.report(null, posId, 0, 5);

        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1, "load ks reward error:" + e);
            return;
        }
    }


    /**
     * Returns silently unless the Activity is alive and an ad is loaded. The data and callback are
     * cached before launch because the video Activity receives only the placement id.
     */
    private void showVideo() {
        if (this.activityRef.get() != null && this.rewardData != null) {
            AdCache.putAdItem(posId, rewardData);
            AdCache.putCallback(posId, this);
            KSVideoAdActivity.launch(this.activityRef.get(), posId);
        }
    }

    /**
     * Returns the first template's rewardable flag. When nothing is loaded it returns true, so a
     * null rewardData counts as rewardable.
     */
    private boolean checkReward() {
        return rewardData != null ? rewardData.impAdInfos.get(0).rewardable : true;
    }

    private void notifyNoAd() {
        if (listener != null) {
            // Unlike the native loaders, "no ad" goes to the same onError callback as errors, with
            // the fixed code 5004.
            listener.onError(new FADError(5004, "no fad"));
        }
        AdReporter.report(posId, "no ks reward", 5);
        Log.e(tag, "no fad", new Exception("no ks reward"));

    }

    private void notifyLoadSuccess() {
        if (listener != null) {
            listener.onADLoad();
        }
        Logger.log(tag, "load ks reward success");
    }


    /**
     * Each of the four overrides forwards one AdCache.Callback event to the listener, skipping it
     * when no listener is set.
     */
    @Override
    public final void onVideoCached() {
        if (listener != null) {
            listener.onVideoCached();
        }
    }

    @Override
    public final void onVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public final void onReward() {
        if (listener != null) {
            listener.onReward();
        }
    }


    @Override
    public final void onClose() {
        if (listener != null) {
            listener.onADClose();
        }
    }

    public final void notifyError(int code, String message) {
        if (listener != null) {
            // The Exception only gives the log entry a stack trace; it is never thrown.
            listener.onError(new FADError(code, message));
        }
        AdReporter.report(posId, message, 5);
        Log.e(tag, message, new Exception(message));

    }

    public AdListener callback = new AdListener() {
        @Override
        public void onFailure(Throwable e) {
            e.printStackTrace();
            notifyError(-1, "load ks reward failure");
            request = null;
        }

        @Override
        public void onResponse(Response2 response) {
            // The HTTP code and the body's StatusCode must both be 200 to reach the ad data.
            if (response.code == 200) {
                final String body = response.body;
                try {
                    Logger.log(tag, "load ks reward:" + body);
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("StatusCode");
                    if (200 == status) {
                        JSONObject data = json.optJSONObject("Data");
                        if (data != null) {
                            // rewardData is assigned before it is validated and is reset to null
                            // when result is not 1 or no template came back. This way a failed
                            // reply never leaves data for showVideo.
                            KsRewardLoader.this.rewardData = new SplashAdData(data);
                            if (KsRewardLoader.this.rewardData.result == 1 && KsRewardLoader.this.rewardData.impAdInfos.size() > 0) {
                                AdReporter.report(null, posId, 1, 5);
                                notifyLoadSuccess();
                            } else {
                                rewardData = null;
                                notifyNoAd();
                            }

                        } else {
                            notifyNoAd();
                        }
                    } else {
                        // If MsgInfo is missing, getString throws and the reply is reported as
                        // "parse ks reward error" with code -1.
                        String fi = json.getString("MsgInfo");
                        notifyError(status, fi);
                    }
                } catch (Exception e) {
                    Log.e(tag, "解析body[" + body + "]失败", e);
                    notifyError(-1, "parse ks reward error");
                }
            } else {
                notifyError(-1, "load ks reward error");
            }
        }
    };

}
