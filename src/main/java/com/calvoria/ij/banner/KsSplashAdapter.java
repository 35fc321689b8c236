/*
 * Shows a splash ad through the KSSplash SDK class behind the ASplash contract. The constructor
 * copies its arguments into inherited fields, validates the activity and container, and starts a
 * load at once. Loading clears the container, looks up and caches a position id, and hands it with
 * an app id to KSSplash. The inner listener puts the loaded view into the container and relays
 * error, show, click, skip and time-over events to the caller's ADSplashListener, which is how all
 * results reach the caller.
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
import com.ij.f.d.ad.FADSplashLisener;
import com.ij.f.d.ad.KSSplash;

import lombok.SneakyThrows;

/**
 * 开屏广告KS
 */
public final class KsSplashAdapter extends ASplash {

    private int mode = 1;
    private KSSplash ksSplash;
    private int timeoutMillis = 0;

    private String posId = "";
    private boolean adLoading;

    private KsSplashAdapter() {
        // empty
    }

    public KsSplashAdapter(Activity activity, ViewGroup adContainer, View skipContainer, int timeoutMillis, boolean isStretch,
                           String target, ADSplashListener adListener) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.timeoutMillis = timeoutMillis;
        this.target = target;
        this.listener = adListener;
        this.isStretch = isStretch;

        // A zero timeout means none was given and becomes 3000 ms; any other value, including a
        // negative one, is kept as passed.
        if (this.timeoutMillis == 0) {
            this.timeoutMillis = 3000;
        }

        // The checks run before loading, so a dead activity or null container reports an error and
        // leaves the constructor by exception before KSSplash is created.
        checkPreconditions();
        loadSplash();
    }

    /**
     * The lookup runs only while posId is empty, so after one non-empty result every later call
     * returns the cached value. An empty result is logged remotely but still returned; the caller
     * decides what to do with it.
     */
    private String resolvePosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 2, target, 5);
            if (TextUtils.isEmpty(posId)) {
                RemoteLogger.error("ad", "开屏ID空", new Exception("5->2-> null"));
            }
        }
        return posId;
    }

    @SneakyThrows
    private void checkPreconditions() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adsplashKS.precondition", e);
            throw e;
        }
        if (adContainer == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告容器不能为null"));
            }
            Exception e = new Exception("广告容器不能为null");
            RemoteLogger.error("ad", "adsplashKS.precondition", e);
            throw e;
        }
    }

    /**
     * Clearing the container is posted to the UI thread and may run after this method returns,
     * while the KSSplash request below is made on the calling thread.
     */
    private void loadSplash() {
        if (adContainer != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.removeAllViews();
                }
            });
        }
        adLoading = false;

        String posId = resolvePosId(activity);

        // With no position id no ad is requested; the caller only gets an onError.
        if (ActivityUtils.isEmpty(posId)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告条ID空"));
            }
            return;
        }

        // The app id is looked up with the same arguments as the position id.
        ksSplash = new KSSplash(activity, skipContainer, ADShow.getInstance().getAppId(activity, 2, target, 5), posId, new KsSplashListener());
        ksSplash.loadAd();
    }

    //开屏广告的Listener
    final class KsSplashListener implements FADSplashLisener {
        /**
         * Converts the SDK error into an ADError with the same code and message, then logs it
         * remotely with both joined by a comma.
         */
        @Override
        public void onADError(FADError error) {
            if (listener != null) {
                listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
            RemoteLogger.error("ad", "adsplashKS.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
        }

        @Override
        public void onADLoaded() {
            //开屏展示

            View view = ksSplash.getView();

            // Unlike loadSplash, this clearing is not posted to the UI thread, and it assumes
            // adContainer is set, which checkPreconditions ensures.
            adContainer.removeAllViews();
            adContainer.addView(view);
        }

        @Override
        public void onAdShow() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onClicked();
            }
        }

        /**
         * Skip and time-over both map to onDismissed, so the caller cannot tell them apart.
         */
        @Override
        public void onAdSkip() {
            if (listener != null) {
                listener.onDismissed();
            }
        }

        @Override
        public void onAdTimeOver() {
            if (listener != null) {
                listener.onDismissed();
            }
        }
    }
}
