/*
 * Requests one splash ad through AdManager.requestKs, turns the first ad in the reply into a
 * NativeAdData and shows it in a full-screen SplashView, with a per-second countdown drawn on a
 * skip view the caller supplies. loadKsSplash builds a JSON request from the slot id, the app
 * config and device and screen data, then hands loadCallback to requestKs. The callback parses the
 * reply, stores splashAd, builds splashView and signals onADLoaded; on failure it calls
 * notifyError or notifyNoAd. showSplash tracks exposure, calls onAdShow, starts the countdown and
 * hands the view out once. The proxy's stopped flag is shared by the countdown task, the skip
 * handler and the attach/detach hooks, and it decides whether ticks keep running.
 */
package com.ij.fad.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.common.AdCache;
import com.ij.common.AdReporter;
import com.ij.common.AppInfoUtil;
import com.ij.common.DeviceInfo;
import com.ij.common.IntentLauncher;
import com.ij.common.Logger;
import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADSDK;
import com.ij.f.d.ad.FADSplashLisener;
import com.ij.f.d.data.request.AdSlot2;
import com.ij.f.d.data.request.AppInfo;
import com.ij.f.d.data.request.DeviceRequest;
import com.ij.f.d.data.request.KsRequest;
import com.ij.f.d.data.response.AdData;
import com.ij.f.d.data.response.AdTemplate;
import com.ij.f.d.data.response.SplashAdData;
import com.ij.f.d.data.response.SplashAdMaterial;
import com.ij.f.d.response.AdManager;
import com.ij.f.d.response.AdRequest;
import com.ij.f.d.response.AdListener;
import com.ij.f.d.response.Response2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class KSSplashProxy {
    public final String tag = KSSplashProxy.class.getSimpleName();
    public int loadState = 1;
    /**
     * Built by loadCallback after a successful parse. showSplash clears it after returning it, so
     * each loaded view is handed out once.
     */
    public SplashView splashView;
    /**
     * Set true on skip or when the countdown reaches zero, and false when a countdown starts.
     * While it is true, countDownTask exits without rescheduling, and a detach does not mark a
     * pause.
     */
    private boolean stopped = false;
    /**
     * Weak, so a pending request does not keep the Activity alive; get() can return null once it
     * is collected.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Optional view from the caller. When it is a TextView, its original text becomes the prefix
     * of the countdown label.
     */
    private View skipView;
    public FADSplashLisener listener;
    /**
     * Cleared before each request and set to the first template of a successful reply; click and
     * exposure tracking read its first ad.
     */
    public AdTemplate splashAd;
    public String placeId;
    public String slotId;
    private AdManager adManager = AdManager.getInstance();
    /**
     * Request in flight. A new load cancels it first, and a transport failure clears it.
     */
    public AdRequest adRequest;
    public int adCount;

    /**
     * Only stores the arguments; no request is sent here.
     */
    public KSSplashProxy(Activity activity, View view, String placeId, String slotId, FADSplashLisener lisener) {
        this.activityRef = new WeakReference<>(activity);
        this.skipView = view;
        this.listener = lisener;
        this.placeId = placeId;
        this.slotId = slotId;
    }

    /**
     * Static setter on the shared flag: true halts the countdown at its next tick, and false lets
     * the attach hook resume a paused countdown.
     */
    public static void setStopped(KSSplashProxy proxy, boolean stopped) {
        proxy.stopped = stopped;
    }

    /**
     * Any exception while building the request, such as a slotId of "abc" that Long.parseLong
     * rejects, and a blank slotId both end in notifyError with code -1 and no request.
     */
    private void loadKsSplash() {
        this.loadState = 1;
        String msg;
        if (this.slotId != null && this.slotId.trim().length() != 0) {
            // Cancel the earlier request before sending a new one, so only one request is tracked
            // at a time.
            if (this.adRequest != null) {
                this.adRequest.cancel();
                this.adRequest = null;
            }
            Logger.info(this.tag, "load ks splash begin");
            try {
                // The config may be null; then the protocol version and package name stay unset.
                FADConfig req = FADSDK.getInstance().getFadConfig();
                KsRequest fadReqBean = new KsRequest();
                if (req != null) {
                    fadReqBean.setProtocolVersion(req.getProtocolVersionKs());
                }
                AppInfo appInfo = new AppInfo();
                appInfo.setAppId(this.placeId);
                if (req != null) {
                    appInfo.setPackageName(req.getPackageName());
                }

                fadReqBean.setAppInfo(appInfo);
                List<AdSlot2> adSlots = new ArrayList<>();
                AdSlot2 adSlot = new AdSlot2();
                // A non-numeric id throws NumberFormatException here, which the catch below turns
                // into an error.
                adSlot.setPosId(Long.parseLong(this.slotId));
                // Only one ad is requested for the slot.
                adSlot.setAdNum(1L);
                adSlots.add(adSlot);
                fadReqBean.setImpInfo(adSlots);
                DeviceRequest deviceInfo = new DeviceRequest();
                deviceInfo.setImei(DeviceInfo.getDeviceId(this.activityRef.get()));
                deviceInfo.setAndroidId(DeviceInfo.getSerialNumber(this.activityRef.get()));
                deviceInfo.setLanguage(DeviceInfo.getLocale(this.activityRef.get()));
                deviceInfo.setOsVersion(Build.VERSION.RELEASE);
                deviceInfo.setOsType("1");
                int screenWidth = 0;
                int screenHeight = 0;
                // getRealMetrics exists only from API 17, so older devices fall back to the
                // Display width and height; newer ones read the real full-screen size.
                if (Build.VERSION.SDK_INT < 17) {
                    Display display = ((Activity) this.activityRef.get()).getWindowManager().getDefaultDisplay();
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) this.activityRef.get()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                }

                // The size goes into the slot's fields and its put entries, and is repeated on the
                // device info.
                adSlot.width = (long) screenWidth;
                adSlot.put("width", (long) screenWidth);
                adSlot.height = (long) screenHeight;
                adSlot.put("height", (long) screenHeight);
                deviceInfo.setScreenWidth((long) screenWidth);
                deviceInfo.setScreenHeight((long) screenHeight);
                fadReqBean.setDeviceInfo(deviceInfo);
                JSONObject body = new JSONObject();
                body.put("RequestMsgInfo", fadReqBean);
                body.put("RuntimeInfo", DeviceInfo.getDeviceInfo(this.activityRef.get()));
                // Clear the previous ad so a failed load cannot leave an older ad in place for
                // click and exposure tracking.
                this.splashAd = null;
                this.adRequest = AdManager.requestKs(body.toString(), this.loadCallback);
                // Event 0 is reported once the request has been handed off; the return skips the
                // error path.
                AdReporter.report((String) null, this.slotId, 0, 5);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                msg = "load ks splash error:" + e;
            }
        } else {
            msg = "pos id is null";
        }

        // Reached only for a blank slotId or a caught exception.
        this.notifyError(-1, msg);
    }

    /**
     * Fires the show-tracking URL if the first ad has one, then reports event 3. splashAd must be
     * non-null here, and only NumberFormatException is caught.
     */
    private void reportExposure() {
        try {
            String e = this.splashAd.getFirstAdInfo().baseInfo.showUrl;
            if (!TextUtils.isEmpty(e)) {
                AdManager.getInstance().reportTrack((Activity) this.activityRef.get(), e);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        AdReporter.report((String) null, this.slotId, 3, 5);
    }

    /**
     * Fires the click-tracking URL, opens the target, then reports event 4. actionType 1 starts a
     * download of the action URL titled with the ad title; any other value opens the URL in a
     * browser. Once the Activity is gone nothing is opened, but the report is still sent.
     */
    private void handleClick(FADNativeDataRef nativeAd) {
        try {
            String e = this.splashAd == null ? null : this.splashAd.getFirstAdInfo().baseInfo.clickUrl;
            if (!TextUtils.isEmpty(e)) {
                AdManager.getInstance().reportTrack((Activity) this.activityRef.get(), e);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        if (this.activityRef != null && this.activityRef.get() != null) {
            if (1 != nativeAd.getActionType()) {
                IntentLauncher.openBrowser(this.activityRef == null ? null : this.activityRef.get(), nativeAd.getActionUrl());
            } else {
                IntentLauncher.startDownloadService(this.activityRef == null ? null : this.activityRef.get(), nativeAd.getActionUrl(), nativeAd.getTitle());
            }
        }

        AdReporter.report((String) null, this.slotId, 4, 5);
    }

    /**
     * Returns the loaded view and clears splashView, so a second call returns null until another
     * load succeeds. Exposure tracking, onAdShow and the countdown run only when a view exists.
     */
    private View showSplash() {
        if (this.splashView != null) {
            try {
                String e = this.splashAd.getFirstAdInfo().baseInfo.showUrl;
                if (!TextUtils.isEmpty(e)) {
                    AdManager.getInstance().reportTrack((Activity) this.activityRef.get(), e);
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            AdReporter.report((String) null, this.slotId, 3, 5);
            if (this.listener != null) {
                this.listener.onAdShow();
            }

            // The countdown runs only if a skip view was set on the view.
            this.splashView.startCountDown();
        }

        SplashView rsl = this.splashView;
        this.splashView = null;
        return rsl;
    }

    /**
     * Used when the reply has no Data or no usable ad; the error code is 5004.
     */
    private void notifyNoAd() {
        if (this.listener != null) {
            this.listener.onADError(new FADError(5004, "no fad"));
        }

        AdReporter.report(this.slotId, "no fad", 5);
        Log.e(this.tag, "no fad", new Exception("no fad"));
    }

    private void notifyLoaded() {
        if (this.listener != null) {
            this.listener.onADLoaded();
        }

        Logger.info(this.tag, "load fad splash success");
    }

    /**
     * Shared failure path: listener first, then the report with the message, then a log entry
     * whose new Exception records the caller's stack.
     */
    public final void notifyError(int code, String msg) {
        if (this.listener != null) {
            this.listener.onADError(new FADError(code, msg));
        }

        AdReporter.report(this.slotId, msg, 5);
        Log.e(this.tag, msg, new Exception(msg));
    }

    /**
     * Callback passed to requestKs; all of the load after sending happens here.
     */
    public AdListener loadCallback = new AdListener() {
        @Override
        public final void onFailure(Throwable throwable) {
            throwable.printStackTrace();
            KSSplashProxy.this.notifyError(-1, "load splash fad failure");
            // adRequest is cleared only on transport failure; after onResponse it stays set until
            // the next load cancels it.
            KSSplashProxy.this.adRequest = null;
        }

        @Override
        public final void onResponse(Response2 response) {
            // Status is checked on two levels: the response code, then the StatusCode field inside
            // the JSON. Both must be 200.
            if (response.code != 200) {
                KSSplashProxy.this.notifyError(-1, "load splash fad error");
            } else {
                String body = response.body;

                try {
                    Logger.info(KSSplashProxy.this.tag, "load splash fad:" + body);
                    JSONObject json = new JSONObject(body);
                    int statusCode = json.getInt("StatusCode");
                    if (200 != statusCode) {
                        // Server errors pass their own StatusCode and MsgInfo through to the
                        // listener.
                        KSSplashProxy.this.notifyError(statusCode, json.getString("MsgInfo"));
                        return;
                    }

                    JSONObject ad = json.optJSONObject("Data");
                    if (ad == null) {
                        KSSplashProxy.this.notifyNoAd();
                        return;
                    }

                    SplashAdData data = new SplashAdData(ad);
                    // result must be 1 and at least one template must exist. The first template is
                    // kept, and the whole parsed data is cached under slotId.
                    if (data.result == 1L && data.impAdInfos.size() > 0) {
                        KSSplashProxy.this.splashAd = data.impAdInfos.get(0);
                        AdCache.putAdItem(KSSplashProxy.this.slotId, data);
                    } else {
                        KSSplashProxy.this.notifyNoAd();
                        return;
                    }

                    AdData adData = KSSplashProxy.this.splashAd.getFirstAdInfo();
                    int actionType = adData.baseInfo.adOperationType;
                    int materialType = adData.materialInfo.materialType;
                    NativeAdData nad = new NativeAdData();
                    // clickType inverts actionType: actionType 1 gives clickType 0 with the app
                    // download URL, and any other value gives clickType 1 with the h5 URL. This
                    // matches NativeAdData.onClicked, where 0 starts a download and 1 opens a
                    // browser.
                    nad.clickType = actionType == 1 ? 0 : 1;
                    nad.actionUrl = actionType == 1 ? adData.conversionInfo.appDownloadUrl : adData.conversionInfo.h5Url;
                    nad.code = "0";
                    nad.desc = adData.baseInfo.adDescription;
                    nad.iconUrl = adData.baseInfo.appIconUrl;
                    // Type 2 carries a single image; type 3 lists materials and the first image one is used.
                    switch (materialType) {
                        case 2:
                            nad.imgUrl = adData.materialInfo.getPrimaryDisplayUrl();
                            break;
                        case 3:
                            // If no feature has type 2, or the material type is neither 2 nor 3,
                            // imgUrl stays null and setImage receives null.
                            Iterator<SplashAdMaterial> iterator = adData.materialInfo.materialFeatures.iterator();

                            while (iterator.hasNext()) {
                                SplashAdMaterial adMaterial = iterator.next();
                                if (adMaterial.featureType == 2) {
                                    nad.imgUrl = adMaterial.materialUrl;
                                    break;
                                }
                            }
                    }

                    nad.title = adData.baseInfo.appName;
                    nad.actionType = adData.baseInfo.adOperationType;
                    nad.activityRef = KSSplashProxy.this.activityRef;
                    nad.posId = KSSplashProxy.this.slotId;
                    // The view is built only for a live Activity. A collected, finishing or (from
                    // API 17) destroyed Activity ends in "activity invalid".
                    if (KSSplashProxy.this.activityRef != null && KSSplashProxy.this.activityRef.get() != null && !((Activity) KSSplashProxy.this.activityRef.get()).isFinishing()) {
                        if (Build.VERSION.SDK_INT >= 17 && ((Activity) KSSplashProxy.this.activityRef.get()).isDestroyed()) {
                            KSSplashProxy.this.notifyError(-1, "activity invalid");
                            return;
                        }

                        KSSplashProxy.this.splashView = KSSplashProxy.this.new SplashView((Context) KSSplashProxy.this.activityRef.get());
                        KSSplashProxy.this.splashView.setSkipView(KSSplashProxy.this.skipView);
                        KSSplashProxy.this.splashView.setListener(KSSplashProxy.this.listener);
                        KSSplashProxy.this.splashView.setImage(nad.getImgUrl());
                        // The tap handler wraps nad and goes through handleClick, so tracking and
                        // navigation use the proxy's logic.
                        KSSplashProxy.this.splashView.setOnClickListener(nad);
                        // The skip view is made visible now, before showSplash starts the
                        // countdown.
                        if (KSSplashProxy.this.skipView != null) {
                            KSSplashProxy.this.skipView.setVisibility(View.VISIBLE);
                        }

                        // Event 1 is reported only after the view is fully built; onADLoaded
                        // follows.
                        AdReporter.report((String) null, KSSplashProxy.this.slotId, 1, 5);
                        KSSplashProxy.this.notifyLoaded();
                        return;
                    }

                    KSSplashProxy.this.notifyError(-1, "activity invalid");
                    return;
                } catch (Exception ex) {
                    Log.e(KSSplashProxy.this.tag, "解析body[" + body + "]失败", ex);
                    KSSplashProxy.this.notifyError(-1, "parse splash fad error");
                    return;
                }
            }

        }
    };

    /**
     * Full-screen ad view: an ad image filling the layout and a logo in the bottom-right corner. A
     * countdown on the skip view ends either on skip (onAdSkip) or at zero (onAdTimeOver).
     */
    public final class SplashView extends RelativeLayout {
        /**
         * Original text of a TextView skip view, used as the label prefix. It is empty otherwise,
         * which gives labels like " 4".
         */
        String skipText = "";
        private ImageView logoView;
        AQuery query;
        /**
         * Seconds left. startCountDown shows 5, and the first tick comes about two seconds later,
         * because the starter waits one second and then posts the task with another one-second
         * delay. The labels then go 4, 3, 2, 1, and the tick that reaches 0 fires onAdTimeOver
         * about six seconds after the start.
         */
        public int countDown = 5;
        public View skipView;
        public Handler handler;
        public ImageView adImage;
        FADSplashLisener listener;
        /**
         * Set on detach while the countdown is live, so a later attach can resume ticking.
         */
        private boolean countDownPaused;
        /**
         * Each tick either ends the countdown (sets stopped, calls onAdTimeOver and does not
         * reschedule) or updates the label and posts itself one second later. When stopped is
         * already set, it exits without changing the count.
         */
        Runnable countDownTask = new Runnable() {
            @Override
            public final void run() {
                if (KSSplashProxy.this.stopped) {
                    return;
                }

                --SplashView.this.countDown;
                if (SplashView.this.countDown <= 0) {
                    Logger.info(KSSplashProxy.this.tag, "splash timeOver");
                    KSSplashProxy.this.stopped = true;
                    if (SplashView.this.listener != null) {
                        SplashView.this.listener.onAdTimeOver();
                    }

                    return;
                }

                Logger.info(KSSplashProxy.this.tag, "splash countDown:" + SplashView.this.countDown);
                SplashView.this.setCountDown(SplashView.this.countDown);
                if (SplashView.this.handler != null) {
                    SplashView.this.handler.postDelayed(SplashView.this.countDownTask, 1000L);
                }

            }
        };

        /**
         * Needs a skip view; without one no label is shown and no ticks run, so neither the
         * timeout nor the skip callback can fire. The Handler is created lazily and is bound to
         * the calling thread's Looper.
         */
        private void startCountDown() {
            if (this.skipView != null) {
                this.skipView.setVisibility(View.VISIBLE);
                this.setCountDown(this.countDown);
                if (this.handler == null) {
                    this.handler = new Handler();
                }

                // Reset the flag so a view can count again after a skip or timeout.
                KSSplashProxy.this.stopped = false;
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Drop any pending tick first so repeated starts do not run two chains at
                        // once.
                        SplashView.this.handler.removeCallbacks(SplashView.this.countDownTask);
                        SplashView.this.handler.postDelayed(SplashView.this.countDownTask, 1000L);
                    }
                }, 1000L);
            }
        }

        /**
         * Loads the URL into the ad image, found by its resource id, through AQuery. Failures,
         * including a failed id lookup or a null query, are only printed.
         */
        public final void setImage(String imageUrl) {
            Logger.info(KSSplashProxy.this.tag, "splash image:" + imageUrl);

            try {
                AQuery aq = AQuery.class.cast(this.query.id(this.resId("n1_t2_img")));
                aq.image(imageUrl, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Loads the logo from a URL; failures are printed and ignored.
         */
        private void setLogoImage(String logoUrl) {
            try {
                AQuery aq = AQuery.class.cast(this.query.find(this.resId("n2_t2_img")));
                aq.image(logoUrl, false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Same as above, but from a ready Bitmap.
         */
        private void setLogoImage(Bitmap logoBitmap) {
            try {
                AQuery aq = AQuery.class.cast(this.query.find(this.resId("n2_t2_img")));
                aq.image(logoBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * If initViews throws, for example because a resource name cannot be resolved, the view
         * can be left partly built with query null; later AQuery calls then fail inside their own
         * catch blocks.
         */
        public SplashView(Context context) {
            super(context);

            try {
                this.initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Private constructors with the usual View signatures. Each runs the same initViews, so it
         * is built the same way.
         */
        private SplashView(Context context, AttributeSet attrs) {
            super(context, attrs);

            try {
                this.initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            try {
                this.initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Needs API 21 for the four-argument super constructor.
         */
        @TargetApi(21)
        private SplashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

            try {
                this.initViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public final void setListener(FADSplashLisener listener) {
            this.listener = listener;
        }

        /**
         * Resumes a countdown paused by detach unless it was stopped in the meantime. The count
         * keeps its value, and the next tick comes one second later.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (this.countDownPaused) {
                this.countDownPaused = false;
                if (this.handler != null && !KSSplashProxy.this.stopped) {
                    this.handler.removeCallbacks(this.countDownTask);
                    this.handler.postDelayed(this.countDownTask, 1000L);
                }
            }
        }

        /**
         * Removes every pending callback on this handler, the starter runnable included, and marks
         * a pause only if the countdown had not ended.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                if (!KSSplashProxy.this.stopped) {
                    this.countDownPaused = true;
                }
            }
        }

        /**
         * Only a TextView skip view shows the number: skipText, a space, then the value. For
         * example, a view whose text was "Skip" shows "Skip 3".
         */
        public final void setCountDown(int countDown) {
            if (this.skipView != null) {
                if (this.skipView instanceof TextView) {
                    TextView textView = TextView.class.cast(this.skipView);
                    textView.setText(this.skipText + " " + countDown);
                }

            }
        }

        /**
         * Resolves an id by resource name through AppInfoUtil; lookup failures surface as the
         * declared checked exceptions.
         */
        final int resId(String resName) throws IllegalAccessException, NoSuchFieldException {
            return AppInfoUtil.getInstance(this.getContext()).getResId(resName);
        }

        /**
         * Sends image taps to the proxy. handleClick does the tracking and navigation, and
         * onAdClicked is sent even when no ad data was given.
         */
        final class ClickHandler implements OnClickListener {
            private NativeAdData clickListener;

            private ClickHandler(NativeAdData ref) {
                this.clickListener = ref;
            }

            @Override
            public final void onClick(View view) {
                Logger.info(KSSplashProxy.this.tag, "splash click");
                if (this.clickListener != null) {
                    KSSplashProxy.this.handleClick(this.clickListener);
                }

                if (SplashView.this.listener != null) {
                    SplashView.this.listener.onAdClicked();
                }

            }
        }

        /**
         * Only the ad image reacts to taps; the logo does not.
         */
        public final void setOnClickListener(NativeAdData nativeDataRef) {
            if (this.adImage != null) {
                this.adImage.setClickable(true);
                this.adImage.setOnClickListener(new ClickHandler(nativeDataRef));
            }

        }

        /**
         * Captures the TextView's current text once as the label prefix, then wires skip: set
         * stopped, drop the pending tick and call onAdSkip. If the starter runnable is still
         * pending, it posts one more tick, which exits at once because stopped is true. Must be
         * called before startCountDown, which does nothing without a skip view.
         */
        public final void setSkipView(View view) {
            this.skipView = view;
            if (this.skipView != null) {
                if (this.skipView instanceof TextView) {
                    TextView textView = TextView.class.cast(this.skipView);
                    this.skipText = textView.getText().toString();
                }

                this.skipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Logger.info(KSSplashProxy.this.tag, "splash click skip");
                        KSSplashProxy.this.stopped = true;
                        if (SplashView.this.handler != null) {
                            SplashView.this.handler.removeCallbacks(SplashView.this.countDownTask);
                        }

                        if (SplashView.this.listener != null) {
                            SplashView.this.listener.onAdSkip();
                        }

                    }
                });
            }

        }

        /**
         * Builds both children in code. Their ids come from named resources, so setImage and the
         * logo setters can find them again through AQuery. AQuery is created last and is bound to
         * this layout.
         */
        private void initViews() throws IllegalAccessException, NoSuchFieldException {
            this.adImage = new ImageView(this.getContext());
            this.adImage.setId(this.resId("n1_t2_img"));
            this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(this.adImage, imgLp);
            this.logoView = new ImageView(this.getContext());
            this.logoView.setId(this.resId("n2_t2_img"));
            LayoutParams logoLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The logo sits in the bottom-right corner, above the full-size ad image.
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.addView(this.logoView, logoLp);
            this.query = new AQuery(this);
        }
    }
}
