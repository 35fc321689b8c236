/*
 * Shows a splash ad through FADSplash inside a caller's container and maps its callbacks onto an
 * ADSplashListener. The constructor stores its arguments, turns a zero timeout into 3000 ms and
 * validates the activity and container. It then calls requestAd right away, so constructing the
 * object starts loading. requestAd resolves the position id, builds an FADSplash with a
 * SplashCallback and loads it. The callback puts the SDK view into the container and reports show,
 * click, dismissal and errors to the listener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADSplash;
import com.ij.f.d.ad.FADSplashLisener;

public final class SplashAd extends ASplash {
	/** 超时 */
	private int timeout = 3;
    /** 超时时间，毫秒 */
	private int timeoutMillis = 0;
	/* 广告ID */
    private String posId = "";
    /** 是否准备好 */
    private boolean ready;
    /** 广告Impl */
    private FADSplash splashAd;

    private SplashAd() {}

    /**
     * 构造函数
     * @param activity 活动
     * @param adContainer 广告区域
     * @param skipContainer 跳过区域
     * @param timeout 超时
     * @param isStretch 是否拉伸显示
     * @param target 推广位
     * @param adEventCallback 广告回调
     */
    public SplashAd(Activity activity, ViewGroup adContainer, View skipContainer, int timeout, boolean isStretch, String target, ADSplashListener adEventCallback) {

    	this.activity = activity;
    	this.adContainer = adContainer;
    	this.skipContainer = skipContainer;
    	// The timeout argument is stored as milliseconds; 0 is turned into 3000 below.
    	this.timeoutMillis = timeout;
    	this.target = target;
    	this.listener = adEventCallback;
    	this.isStretch = isStretch;

        if (this.timeoutMillis == 0) this.timeoutMillis = 3 * 1000; //setting default value.

        // Throws out of the constructor before any request when the activity is stopped or the
        // container is null.
        checkPrecondition();

        requestAd();
    }

    /**
     * 解析广告id
     * @param context
     * @return
     */
    private String resolvePosId(Context context) {
        // Only queries ADShow while posId is empty; a found id is kept, and an empty result is
        // logged and looked up again next time.
        if (TextUtils.isEmpty(this.posId)) {
            this.posId = ADShow.getInstance().getPOSID(context, 2, this.target, 4);
            if (TextUtils.isEmpty(this.posId)) {
                RemoteLogger.error("ad", "开屏ID空", new Exception("4->2-> null"));
            }
        }
        return this.posId;
    }

    /**
     * 请求广告操作
     */
    private void requestAd() {
        if (this.adContainer != null && this.activity != null) {
            // runOnUiThread runs the clearing at once when already on the UI thread and otherwise
            // queues it, so it may finish after the lines below.
            this.activity.runOnUiThread(new Runnable() { public void run() { SplashAd.this.adContainer.removeAllViews(); } });
        }

        this.ready = false;

        Context context = this.activity;
        String posId = resolvePosId(context);
        // Without an id no FADSplash is created, so the listener's onError is the only outcome.
        if (ActivityUtils.isNullOrEmpty(posId)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "广告条ID空"));
            }
            return;
        }

        // The app id is looked up with the same arguments as the position id, and each request
        // gets its own SplashCallback.
        this.splashAd = new FADSplash(this.activity, this.skipContainer, ADShow.getInstance().getAppId(this.activity, 2, this.target, 4), posId, new SplashCallback());
        this.splashAd.loadAd();
    }
    /**
     * 加载开屏
     */
    private void loadSplashAd() {
        if (this.adContainer != null && this.activity != null) {
            this.activity.runOnUiThread(new Runnable() { public void run() { SplashAd.this.adContainer.removeAllViews(); } });
        }

        this.ready = false;

        Context context = this.activity;
        String posId = resolvePosId(context);
        // Unlike requestAd, this returns early only when a listener is set; with no listener an
        // empty id still goes on to build the FADSplash.
        if (ActivityUtils.isNullOrEmpty(posId) && this.listener != null) {
            this.listener.onError(new ADError(-1, "广告条ID空"));
            return;
        }

        this.splashAd = new FADSplash(this.activity, this.skipContainer, ADShow.getInstance().getAppId(this.activity, 2, this.target, 4), posId, new SplashCallback());
        this.splashAd.loadAd();
    }
    /**
     * 检查一下前提条件，无效时抛出异常
     */
    private void checkPrecondition() {
        // Each failure notifies the listener, logs and then throws, so the caller gets both
        // onError and an exception.
        if (!ActivityUtils.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adsplashTT.precondition", e);
            throw sneakyThrow(e);
        }
        if (this.adContainer == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "广告容器不能为null"));
            }
            Exception e = new Exception("广告容器不能为null");
            RemoteLogger.error("ad", "adsplashTT.precondition", e);
            throw sneakyThrow(e);
        }
    }

    /** 不声明地抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The checked exception leaves without a throws clause; the return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }

    final class SplashCallback implements FADSplashLisener {
        @Override
        public final void onADLoaded() {
            // Replaces whatever the container holds with the SDK's view once loading ends.
            final View view = SplashAd.this.splashAd.getView();
            SplashAd.this.adContainer.removeAllViews();
            SplashAd.this.adContainer.addView(view);
        }
        @Override
        public final void onAdClicked() {
            if (SplashAd.this.listener != null) {
                SplashAd.this.listener.onClicked();
            }
        }
        @Override
        public final void onAdShow() {
            // The listener's onSuccess is tied to display, not to loading.
            if (SplashAd.this.listener != null) {
                SplashAd.this.listener.onSuccess();
            }
        }
        @Override
        public final void onAdSkip() {
            // Skip and time-out both map to onDismissed, so the listener cannot tell them apart.
            if (SplashAd.this.listener != null) {
                SplashAd.this.listener.onDismissed();
            }
        }
        @Override
        public final void onAdTimeOver() {
            if (SplashAd.this.listener != null) {
                SplashAd.this.listener.onDismissed();
            }
        }
        @Override
        public void onADError(FADError adError) {
            if (SplashAd.this.listener != null) {
                // The listener is told before the error is logged.
                SplashAd.this.listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
            RemoteLogger.error("ad", "adsplashTT.onNoAD", new Exception(adError.getErrorCode() + "," + adError.getErrorMsg()));
        }
    }
}
