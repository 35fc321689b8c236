/*
 * Shows a banner ad from the ad SDK inside a host container, trying a self-rendered native ad
 * first and switching to the SDK's stock banner when no native slot id exists or a native request
 * fails. Each constructor resolves or builds bannerContainer and fixes defaultHeight, then calls
 * initAd, which picks a mode and calls loadAd. loadAd sends the request, and NativeAdListener or
 * BannerAdListener builds an AdNativeBanner into the container. In native mode, refreshHandler and
 * refreshTask form a reload loop gated on the app being in the foreground. The loaders, listeners
 * and setters share nativeMode, fallbackEnabled, bannerView and downloading, and releaseBanner
 * clears the shown ad before a container is reused.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTBannerAd;
import com.peldenex.sdk.abfcore.TTImage;
import com.peldenex.sdk.abfcore.TTNativeAd;
import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.BannerPosition;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.util.ResourceFinder;
import com.calvoria.ij.v.view.AdNativeBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the container, listener, colour, font and refresh fields inherited from ABanner.
 */
public final class TTBanner extends ABanner {
    /**
     * Slot id for the stock banner, filled lazily by getPosId; while empty, each getPosId call
     * queries again.
     */
    private String posId = "";
    /**
     * Slot id for the native ad, filled lazily by getNativePosId; while it is empty, initAd uses
     * stock-banner mode.
     */
    private String nativePosId = "";
    private TTAdNative adNative;
    /**
     * Latest native ad from onNativeAdLoad; the banner path also hands it to CloseClickListener,
     * so there it may be null or an older ad.
     */
    private TTNativeAd nativeAd = null;
    private TTBannerAd bannerAd;
    /**
     * Passed to AdSlot.setAdCount; onNativeAdLoad only ever uses the first ad returned.
     */
    private int adCount = 1;  //广告获取数量
    /**
     * Chooses loadNativeAd or loadBannerAd in loadAd and the slot id in buildAdSlot; set by
     * switchToNative and fallbackToBanner.
     */
    private boolean nativeMode = false;

    /**
     * loadAd sets this true, and a successful load clears it; NativeAdListener.onError falls back
     * to the banner while it is true, and BannerAdListener uses it to report error 20001 only once
     * per request.
     */
    private boolean fallbackEnabled = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so loadAd
     * calls made from here run on that thread. Messages come from refreshTask: 1 means the app is
     * visible, 0 means it is in the background, and -1 means the check threw.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case -1:
                case 0:
                    try {
                        // A shown stock banner rotates itself through setSlideIntervalTime, so
                        // only native mode, or a state with no view yet, reschedules the check;
                        // with refresh 30 the next check runs after 30000 ms.
                        if (bannerView != null && !nativeMode) return;
                        refreshHandler.removeCallbacks(refreshTask);
                        if (refresh > 0) {
                            refreshHandler.postDelayed(refreshTask, refresh * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: {
                    // Reloads only while the activity still runs; otherwise the loop stops here
                    // until loadAd or setRefresh restarts it.
                    if (adNative != null && ActivityUtils.isRunning(activity)) {
                        loadAd();
                    }

                }
                break;
            }
        }

        ;
    };
    /**
     * Runs on the handler's thread; isDestroyed exists only from API 17, so older devices rely on
     * the isFinishing check alone.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean isDestroy = false;
            if (activity == null || activity.isFinishing()) {
                isDestroy = true;
            }
            if (!isDestroy && Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                isDestroy = true;
            }

            if (adNative != null && !isDestroy) {
                // The running-process query runs on a worker thread, and its answer goes back as a
                // handler message so the reload happens on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //判断app是否在前台
                            ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();//获取当前运行的app进程

                            // Only the entry whose process name equals the app package counts; if
                            // none matches, no message is sent and no refresh is scheduled.
                            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {//遍历运行的app进程
                                if (appProcess.processName.equals(activity.getPackageName())) {//判断之前启动的进程中是否包含当前app
                                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                            || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {//在前台运行
                                        refreshHandler.sendEmptyMessage(1);
                                    } else {//在后台运行
                                        refreshHandler.sendEmptyMessage(0);
                                    }

                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure, such as a null process list, is handled like the
                            // background case: the handler reschedules instead of loading.
                            refreshHandler.sendEmptyMessage(-1);
                        }
                    }
                }).start();


            }
        }
    };

    private TTBanner() {
    }

    /**
     * AD自动创建banner
     *
     * @throws Exception 广告容器未找到
     */
    public TTBanner(Activity a, int containerId, boolean autoShow, String tag, ADListener l) throws Exception {
        try {
            releaseBanner();
        } catch (Exception ex0) {
            RemoteLogger.error("ad", "initBannerTT.destory", ex0);
        }
        this.activity = a;
        this.autoShow = autoShow;
        this.listener = l;
        this.target = tag;
        // Starts from 50 dp in pixels and keeps it unless the container has a fixed positive
        // height; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they keep 50 dp.
        defaultHeight = DensityUtil.toPx(activity, 50.0F);

        if (this.activity != null) {
            try {
                // A view that is not a ViewGroup fails the cast and is reported as a missing
                // container; a null result passes here and is rejected later by checkPreconditions
                // inside initAd.
                bannerContainer = (ViewGroup) activity.findViewById(containerId);

                if (bannerContainer != null) {
                    int h = bannerContainer.getLayoutParams().height;
                    if (h > 0) {
                        defaultHeight = h;
                    }
                }
            } catch (Exception ex) {
                RemoteLogger.error("ad", "initBannerTT", ex);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }

        // Throws unchecked through checkPreconditions when the activity is not running or no
        // container was found.
        initAd();
    }

    /**
     * 指定banner容器
     */
    public TTBanner(Activity a, ViewGroup container, boolean autoShow, String tag, ADListener l) {
        try {
            releaseBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = a;
        this.autoShow = autoShow;
        // A null container is kept here and makes initAd throw through checkPreconditions after
        // the listener's onError.
        this.bannerContainer = container;
        this.listener = l;
        this.target = tag;

        defaultHeight = DensityUtil.toPx(activity, 50.0F);

        if (this.bannerContainer != null) {
            int h = bannerContainer.getLayoutParams().height;
            if (h > 0) {
                defaultHeight = h;
            }
        }
        initAd();
    }

    /**
     * 以Framework的方式创建banner
     */
    public TTBanner(Activity a, BannerPosition pos, int margin, boolean autoShow, String tag, ADListener l) {
        try {
            releaseBanner();
        } catch (Exception ex0) {
            RemoteLogger.error("ad", "initBannerTT.destory", ex0);
        }
        this.activity = a;
        this.autoShow = autoShow;
        this.listener = l;
        this.target = tag;
        defaultHeight = DensityUtil.toPx(activity, 50.0F);
        if (this.activity != null) {
            // A new FrameLayout of defaultHeight is laid over the activity content; the margin
            // applies only on the side given by the gravity.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    defaultHeight
            );
            if (pos == BannerPosition.TOP) {
                params.topMargin = margin;
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.bottomMargin = margin;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            this.bannerContainer = new FrameLayout(a);
            this.activity.addContentView(
                    bannerContainer,
                    params
            );
            // Makes releaseBanner detach this frame from its parent, because this class added it
            // to the window.
            isWindow = true;
        }
        initAd();
    }

    private String getPosId(Context context) {
        // Looks up slot type 0 for this target; on success the slot config also sets showClose,
        // and on failure the empty id is logged as an error and returned.
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 0, target, 2);
            if (TextUtils.isEmpty(posId)) {
                //无效ID
                RemoteLogger.error("ad", "广告条ID空", new Exception("2->0-> null"));
            } else {
                //广告配置
                AdConfig config = ADShow.getInstance().getSlot(context, 0, target, 2);
                if (null != config) {
                    this.showClose = config.isShowClose == 1;
                }
            }
        }
        return posId;
    }

    private String getNativePosId(Context context) {
        // Same lookup with type 10; an empty result is only logged at info level, because the
        // stock banner covers that case.
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 10, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                //无效ID
                RemoteLogger.info("ad", "广告条ID空 2->10-> null");
            } else {
                //广告配置
                AdConfig config = ADShow.getInstance().getSlot(context, 10, target, 2);
                if (null != config) {
                    this.showClose = config.isShowClose == 1;
                }
            }
        }
        return nativePosId;
    }


    /**
     * 初始化信息流
     */
    private void initAd() {
        // create an instance
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // adNative has been created just above, so both modes can request through it; an empty
        // native id sends the request to the stock banner instead.
        String nativeId = getNativePosId(activity);
        if (null == nativeId || nativeId.length() <= 0) {
            nativeMode = false;
            fallbackToBanner();
            return;
        }
        switchToNative();
    }

    /**
     * Unlike switchToNative, the load is posted to the container with a 100 ms delay, and the
     * pending refresh is cancelled first so the native loop does not reload over the banner.
     */
    private void fallbackToBanner() {
        nativeMode = false;

        checkPreconditions();

        try {
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshTask);
            }

            bannerContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 100);
        } catch (Exception ex) {
            RemoteLogger.error("ad", "init", ex);
            if (bannerView != null) {
                releaseBanner();
            }
            // Rethrows unchecked, so callers such as NativeAdListener.onError must catch Exception
            // themselves.
            throw sneakyThrow(new Exception("初始化失败"));
        }
    }

    private void switchToNative() {
        // checkPreconditions may throw before loadAd, in which case nativeMode stays true with
        // nothing requested.
        nativeMode = true;
        checkPreconditions();
        loadAd();
    }

    private AdSlot buildAdSlot() {
        // Every request asks for 600x90 images and deep-link support; only native requests set
        // native ad type 1.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .setAdCount(adCount);
        if (nativeMode) {
            builder.setCodeId(getNativePosId(activity));
            builder.setNativeAdType(1);
        } else {
            builder.setCodeId(getPosId(activity));
        }

        return builder.build();
    }

    /**
     * 释放资源
     */
    private void releaseBanner() {
        // Runs before any new banner is built and from the close button; it cancels the pending
        // refresh first so the loop cannot reload into a cleared container.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
        if (bannerAd != null) {
            // A zero interval stops the old stock banner's rotation before the reference is
            // dropped.
            bannerAd.setSlideIntervalTime(0);
            bannerAd = null;
        }
        if (bannerContainer != null) {
            // Children are removed even when bannerView is null, but the window frame is detached
            // only when a banner had been shown.
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                if (isWindow) {
                    ViewGroup container = (ViewGroup) bannerContainer.getParent();
                    if (container != null) {
                        container.removeView(bannerContainer);
                    }
                }
                bannerView = null;
            }
        }

    }

    private void checkPreconditions() {
        // Each failed check notifies the listener first, then logs and throws the checked
        // Exception unchecked through sneakyThrow.
        if (ActivityUtils.isRunning(activity) == false) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception ex = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adbannerTT.precondition", ex);

            throw sneakyThrow(ex);
        }

        if (bannerContainer == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception ex = new Exception("广告位置容器不能为null");
            RemoteLogger.error("ad", "adbannerTT.precondition", ex);

            throw sneakyThrow(ex);
        }
    }

    @Override
    public void loadAd() {
        // Cancels any scheduled refresh so that at most one refresh is pending after this request.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
        if (ActivityUtils.isRunning(activity) == false) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        if (null == adNative) {
            return;
        }
        // Each request starts with fallback allowed and uses a new listener, so callbacks from an
        // older request still act on the same shared fields.
        fallbackEnabled = true;
        if (nativeMode) {
            NativeAdListener nativeAdListener = new NativeAdListener();
            adNative.loadNativeAd(buildAdSlot(), nativeAdListener);
        } else {
            BannerAdListener bannerAdListener = new BannerAdListener();
            adNative.loadBannerAd(buildAdSlot(), bannerAdListener);
        }
    }

    @Override
    public void removeBanner() {
        try {
            releaseBanner();
        } catch (Exception ex) {
            RemoteLogger.error("ad", "remove banner", ex);
        }
    }

    /**
     * 广告背景色
     *
     * @param s 颜色值
     */
    @Override
    public void setBackgroupColor(String s) {
        // An empty value becomes fully transparent; an unparsable colour is still stored, and
        // parseColor failures are ignored here and at each later load.
        if (ActivityUtils.isEmpty(s)) {
            s = "#00000000";
        }
        defaultBgColor = s;

        if (bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception ex) {
                //
            }
        }
    }

    /**
     * 设置广告刷新间隔（单位：秒）
     * <p>
     * 0<=refresh<=120
     */
    @Override
    public void setRefresh(int i) {
        // The raw argument is compared with the clamped value, so repeating an argument that was
        // clamped runs the clamp again. Values from 1 to 29 and negatives become 30, values above
        // 120 become 120, and 0 stays 0 and turns refresh off: 10 gives 30, -5 gives 30, 200 gives
        // 120.
        if (i == refresh) {
            return;
        }
        refresh = i;
        if (refresh < 30 && refresh != 0) {
            refresh = 30;
        }
        if (refresh > 120) {
            refresh = 120;
        }
        if (bannerView != null) {
            // Native mode just reschedules the timer; stock-banner mode rebuilds the banner so
            // onBannerAdLoad applies the new slide interval.
            if (nativeMode) {
                refreshHandler.removeCallbacks(refreshTask);
                if (refresh > 0) {
                    refreshHandler.postDelayed(refreshTask, refresh * 1000);
                }
                return;
            }

            try {
                releaseBanner();
            } catch (Exception ex) {
                //
            }
            loadAd();
        }
    }

    /**
     * 显示关闭按钮
     *
     * @param b false隐藏，true显示
     */
    @Override
    public void setShowClose(boolean b) {
        // The stored flag is also read by the next load, and both listeners build an
        // AdNativeBanner, so the instanceof check passes for any banner built here.
        this.showClose = b;
        if (bannerView != null) {
            try {
                if (bannerView instanceof AdNativeBanner) {
                    int v = View.GONE;
                    if (this.showClose) {
                        v = View.VISIBLE;
                    }
                    ((AdNativeBanner) bannerView).closeView.setVisibility(v);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoteLogger.error("ad", "banner setShowClose:", ex);
            }
        }
    }

    /**
     * 描述字体颜色
     */
    @Override
    public void setSubtitleColor(String s) {
        // Stored for the next native load and applied at once to the current view; the title and
        // font-size setters below follow the same rule.
        subtitleColor = s;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleColor(s);
        }
    }

    /**
     * 描述字体大小
     */
    @Override
    public void setSubtitleFontSize(float f) {
        subtitleFontSize = f;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleFontSize(f);
        }
    }

    /**
     * 标题字体颜色
     */
    @Override
    public void setTitleColor(String s) {
        titleColor = s;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleColor(s);
        }
    }

    /**
     * 标题字体大小
     */
    @Override
    public void setTitleFontSize(float f) {
        titleFontSize = f;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleFontSize(f);
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (bannerContainer != null) {
            // Hides the whole container; GONE also frees its layout space.
            bannerContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the checked
        // exception leaves unchanged; callers write throw sneakyThrow(...) only to satisfy flow
        // analysis, because this method never returns.
        throw (T) thrown;
    }

    /**
     * Shared by both download listeners and both click handlers; it shows the "下载中..." toast once
     * per download and switches on the "please wait" toast for clicks during a download.
     */
    private boolean downloading = false;

    /**
     * Fires from the close button of either banner type and uses the outer class's listener and
     * state.
     */
    final class CloseClickListener implements View.OnClickListener {
        private ViewGroup container;
        private TTNativeAd nativeAd;

        private CloseClickListener(ViewGroup vg, TTNativeAd vad) {
            this.container = vg;
            this.nativeAd = vad;
        }

        @Override
        public void onClick(View v) {
            // The listener hears onClose before the view is removed; if either step throws, the
            // error is logged and the release is tried again.
            try {
                if (listener != null) {
                    listener.onClose();
                }
                releaseBanner();
            } catch (Exception ex) {
                RemoteLogger.error("ad", "adnativecustombannerTT.closedClick", ex);
                try {
                    releaseBanner();
                } catch (Exception ex0) {
                    ex0.printStackTrace();
                }

            }
        }
    }

    final class BannerAdListener implements TTAdNative.BannerAdListener {
        @Override
        public void onError(int code, String message) {
            // Errors other than 20001 always reach the listener and are not logged; 20001 reaches
            // it only while fallbackEnabled is true, then clears the flag so a repeat stays
            // silent, and it is always logged.
            if (code != 20001) {
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
                return;
            }
            if (listener != null) {
                if (fallbackEnabled) {
                    fallbackEnabled = false;
                    listener.onError(new ADError(code, message));
                }
            }
            RemoteLogger.error("ad", "adbannerTT.onError", new Exception(code + "," + message));
        }

        @Override
        public void onBannerAdLoad(TTBannerAd bannerAd0) {
            // A null ad is ignored without telling the listener, and fallbackEnabled stays true.
            if (bannerAd0 == null) {
                return;
            }

            fallbackEnabled = false;
            // Stops the previous stock banner's rotation before it is replaced.
            if (bannerAd != null) {
                bannerAd.setSlideIntervalTime(0);
            }
            bannerAd = bannerAd0;
            View v = bannerAd0.getBannerView();
            if (null == v) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "onNoAD"));
                }
                return;
            }

            try {
                // Looks through every descendant of the SDK view for an ImageView whose current
                // drawable shares a ConstantState with the app's "tt_dislike_icon" resource, and
                // hides only the first match. A lookup failure, such as a missing resource, is
                // swallowed so the banner is still shown.
                int resId = ResourceFinder.getInstance(activity).getDrawableRes("tt_dislike_icon");
                Drawable dislikeIconDrawable = ContextCompat.getDrawable(activity, resId);
                if (dislikeIconDrawable != null) {
                    Drawable.ConstantState dislikeIcon = dislikeIconDrawable.getConstantState();
                    if (dislikeIcon != null) {
                        for (View view : collectChildViews(v)) {
                            if (view instanceof ImageView) {
                                Drawable drawable = ((ImageView) view).getDrawable();
                                if (drawable == null) continue;
                                Drawable current = drawable.getCurrent();
                                if (current == null) continue;
                                Drawable.ConstantState constantState = current.getConstantState();

                                //如果找到了目标控件，就把它隐藏了
                                if (dislikeIcon.equals(constantState)) {
                                    view.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }

                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // The SDK rotates this banner itself every refresh seconds, for example 60 gives 60000
            // ms; 0 turns rotation off.
            bannerAd.setSlideIntervalTime(refresh * 1000);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            AdNativeBanner abv = new AdNativeBanner(activity);
            abv.setHeight(defaultHeight);
            // The close button is taken out and added back after the ad view with its original
            // RelativeLayout params, so it is drawn above the ad.
            TextView closeBtn = abv.closeView;
            RelativeLayout.LayoutParams originParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
            abv.removeView(closeBtn);

            abv.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            abv.addView(closeBtn, originParams);

            int v2 = View.GONE;
            if (showClose) {
                v2 = View.VISIBLE;
            }
            closeBtn.setVisibility(v2);
            CloseClickListener clickListener = new CloseClickListener(abv, nativeAd);
            closeBtn.setOnClickListener(clickListener);
            bannerView = abv;
            // A container with MATCH_PARENT or WRAP_CONTENT height gets a child of defaultHeight;
            // a fixed-height container, including the window frame, gets a child that fills it.
            if (bannerContainer.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT || bannerContainer.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
            } else {
                bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }


            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception ex) {
                //
            }

            // Unlike the native path, this also hides the container when autoShow is false.
            setVisible(autoShow);

            //广告接口回调
            if (listener != null) {
                listener.onSuccess();
            }

            // Each state change resets downloading so the next active download shows its toast
            // again; onInstalled leaves the flag as it is.
            bannerAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloading = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloading) {
                        downloading = true;
                        ActivityUtils.showToast(activity, "下载中...");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ActivityUtils.showToast(activity, "下载暂停");
                    downloading = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ActivityUtils.showToast(activity, "下载失败");
                    downloading = false;
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ActivityUtils.showToast(activity, "下载完成");
                    downloading = false;
                }
            });

            bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    // Type 4 matches the interaction type the native path checks before it sets up
                    // download handling; a click during a download only shows a toast.
                    if (type == 4) {
                        if (downloading) {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                @Override
                public void onAdShow(View view, int type) {

                }
            });
        }
    }

    /**
     * Unlike the banner path, native loads are repeated by refreshTask, which this listener
     * schedules.
     */
    final class NativeAdListener implements TTAdNative.NativeAdListener {
        @Override
        public void onError(int code, String message) {
            refreshHandler.removeCallbacks(refreshTask);
            // Falls back to the stock banner when fallbackEnabled is still true or the code is
            // positive and neither 20001 nor 40020; otherwise it retries the native request after
            // 30 s. Any exception from the fallback is swallowed, and fallbackToBanner may already
            // have switched nativeMode off by then.
            if ((code != 20001 && code != 40020 && code > 0) || fallbackEnabled) {
                try {
                    RemoteLogger.info("ad", "没有原生自渲染，取原生bannerTT");
                    fallbackToBanner();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            refreshHandler.postDelayed(refreshTask, 30000);
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> ads) {
            // An empty result does not fall back; it only schedules another native attempt after
            // 30 s.
            if (ads == null || ads.size() == 0) {
                try {
                    refreshHandler.removeCallbacks(refreshTask);
                    refreshHandler.postDelayed(refreshTask, 30000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }

            fallbackEnabled = false;
            // Only the first ad is used, even when adCount asks for more.
            nativeAd = ads.get(0);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }

            // A valid icon selects the small-image layout with title, description and the stored
            // styles; otherwise the first entry of the image list, if valid, becomes the big image
            // and no text is set.
            TTImage image = nativeAd.getIcon();

            List<String> images = new ArrayList<String>();
            if (image != null && image.isValid()) {
                images.add(image.getImageUrl());
            }

            AdNativeBanner abv = new AdNativeBanner(activity);
            abv.setHeight(defaultHeight);
            if (images.size() > 0) {
                abv.setImages(images);
                abv.setTitle(nativeAd.getTitle());
                abv.setText(nativeAd.getDescription());

                abv.setTitleFontSize(titleFontSize);
                abv.setSubtitleFontSize(subtitleFontSize);
                abv.setTitleColor(titleColor);
                abv.setSubtitleColor(subtitleColor);
            } else {
                // The do/while(false) block lets break leave early when the image list is null or
                // empty.
                do {
                    if (nativeAd.getImageList() == null || nativeAd.getImageList().isEmpty()) {
                        break;
                    }
                    image = nativeAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        abv.setBigImage(image.getImageUrl());
                    }
                } while (false);
            }

            abv.setLogoImage(nativeAd.getAdLogo());

            int v1 = View.GONE;
            if (showClose) {
                v1 = View.VISIBLE;
            }
            abv.closeView.setVisibility(v1);
            abv.closeView.setOnClickListener(new CloseClickListener(abv, nativeAd));
            // For interaction type 4 the SDK receives the activity and a DownloadListener that
            // keeps the downloading flag and toasts in step.
            if (nativeAd.getInteractionType() == 4) {
                nativeAd.setActivityForDownloadApp(activity);
                nativeAd.setDownloadListener(new DownloadListener());
            }

            bannerView = abv;
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception ex) {
                //
            }

            try {
                // Loads the inherited defaultBgImage resource into bigImage stretched with FIT_XY;
                // a failure, such as a missing resource name, is printed and ignored.
                int resId = ResourceFinder.getInstance(activity).getDrawableRes(defaultBgImage);
                abv.bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
                abv.setBigImage(resId);
            } catch (Exception ig) {
                ig.printStackTrace();
            }

            // Unlike the banner path, the native view always takes defaultHeight, whatever the
            // container's own height.
            bannerContainer.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

            // 整个banner都作为点击区域注册
            List<View> clickViewList = new ArrayList<View>();
            clickViewList.add(bannerView);

            List<View> creativeViewList = new ArrayList<>();
            creativeViewList.add(bannerView);

            // bannerView is the only click and creative view, so the SDK treats a tap anywhere on
            // the banner as an ad click; the click callback only shows a toast while a download
            // runs.
            nativeAd.registerViewForInteraction((ViewGroup) bannerView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (ad != null && ad.getInteractionType() == 4) {
                        if (downloading) {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {

                }

                @Override
                public void onAdShow(TTNativeAd ad) {

                }
            });

            //刷新与定时处理
            refreshHandler.removeCallbacks(refreshTask);
            // Starts the native refresh loop: with refresh 45, refreshTask checks the foreground
            // after 45000 ms and reloads through the handler.
            if (refresh > 0) {
                refreshHandler.postDelayed(refreshTask, refresh * 1000);
            }

            //广告接口回调
            if (listener != null && activity != null) {
                listener.onSuccess();
            }
            // When autoShow is false the container keeps its current visibility instead of being
            // hidden.
            if (autoShow) {
                setVisible(true);
            }
        }
    }

    /**
     * Handles native-ad downloads with the same flag rules and toasts as the stock banner's inline
     * listener.
     */
    final class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!downloading) {
                downloading = true;
                ActivityUtils.showToast(activity, "下载中...");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtils.showToast(activity, "下载暂停");
            downloading = false;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtils.showToast(activity, "下载失败");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtils.showToast(activity, "下载完成");
            downloading = false;
        }
    }

    /**
     * 递归收集所有子View
     *
     * @return List of children
     */
    private List<View> collectChildViews(View v) {
        // Depth-first and pre-order, excluding v itself; a root with children A (holding A1) and B
        // gives [A, A1, B], and a non-ViewGroup gives an empty list.
        List<View> children = new ArrayList<>();
        if (v instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) v;

            for (int index = 0; index < parent.getChildCount(); ++index) {
                final View child = parent.getChildAt(index);
                children.add(child);
                children.addAll(collectChildViews(child));  //collect children views
            }
        }
        return children;
    }
}
