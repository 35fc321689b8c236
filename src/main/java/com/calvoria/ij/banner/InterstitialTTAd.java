/*
 * Loads and shows an interstitial ad through the ad SDK in one of two modes: a self-rendered
 * native ad placed in a dimmed, non-cancelable dialog, or the SDK's own interaction ad. The
 * constructor picks native mode when a native position id exists, then posts a delayed first load.
 * loadAd clears the previous ad, checks the activity and requests an ad with a slot sized from the
 * screen; a failed native load falls back to interaction mode. The listener, the downloading flag,
 * the inherited container and the dialog are shared by the load, show, download and close
 * callbacks.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTImage;
import com.peldenex.sdk.abfcore.TTInteractionAd;
import com.peldenex.sdk.abfcore.TTNativeAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.util.StateHolder;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialTTAd extends AInterstitial {
    private TTAdNative adNative;
    private TTInteractionAd interactionAd;
    private TTNativeAd nativeAd;
    /**
     * Cached position ids. An empty value means the lookup has not yet succeeded, so each later
     * call asks ADShow again until it returns something non-empty.
     */
    private String insertPosId = "";
    private String nativePosId = "";
    /**
     * Shared by both download listeners and both click handlers: set on the first active-download
     * callback and reset by idle, pause, failure or finish, so a click during a download only
     * shows a waiting toast.
     */
    private boolean downloading = false;
    private Dialog dialog;
    /**
     * Selects the whole path: true loads a native ad and shows it in the dialog, false loads an
     * interaction ad that the SDK shows itself. buildAdSlot also reads it to pick the code id.
     */
    private boolean useNativeRender;
    /**
     * Passed to the ad slot; addNativeAd renders only the first ad of the returned list.
     */
    private int adCount = 1;

    /**
     * Stores the arguments, then schedules the first load 100 ms later on a Handler bound to the
     * calling thread's looper, so that thread needs a Looper. checkActivity runs outside any try
     * here, so a dead activity notifies the listener and then makes the constructor throw.
     */
    public InterstitialTTAd(Activity activity, boolean autoShow, String target, ADListener listener) {
        try {
            // Runs before activity and listener are assigned; any failure is only logged.
            clearAd();
        } catch (Exception e) {
            RemoteLogger.error("ad", "initInterstitialTT.destory", e);
        }

        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;

        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        String posId = loadNativePosId(activity);
        // A null and an empty id are treated alike and select interaction mode.
        if (posId == null || posId.length() <= 0) {
            // 降级到插屏广告
            clearAd();
            checkActivity();
            useNativeRender = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 100);
            return;
        }

        clearAd();
        checkActivity();
        useNativeRender = true;
        // Same 100 ms delayed load as the branch above, run through ReloadAdTask.
        new Handler().postDelayed(new ReloadAdTask(this), 100);
    }

    /**
     * Looks up the id with the interaction-mode arguments and caches it; an empty result is logged
     * and the next call repeats the lookup.
     */
    private String loadInsertPosId(Context context) {
        if (TextUtils.isEmpty(insertPosId)) {
            insertPosId = ADShow.getInstance().getPOSID(context, 7, target, 2);
            if (TextUtils.isEmpty(insertPosId)) {
                RemoteLogger.info("ad", "插屏ID空 2->7-> null");
            }
        }
        return insertPosId;
    }

    /**
     * Same caching as loadInsertPosId, with the native-mode arguments.
     */
    private String loadNativePosId(Context context) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 12, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                RemoteLogger.info("ad", "插屏ID空 2->12-> null");
            }
        }
        return nativePosId;
    }

    /**
     * Builds the request for the current mode. The image size is a square of the screen width
     * minus 100 px, e.g. a 1080 px wide screen gives 980 x 980; without an activity it stays 600 x
     * 600. The native ad type is set only in native mode.
     */
    private AdSlot buildAdSlot() {
        int width = 600;
        int height = 600;
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            //获得屏幕宽度(像素)
            width = displayMetrics.widthPixels - 100;
            height = width;
        }

        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setCodeId(useNativeRender ? loadNativePosId(activity) : loadInsertPosId(activity))
                .setAdCount(adCount);
        if (useNativeRender) {
            builder.setNativeAdType(2);
        }

        return builder.build();
    }

    /**
     * Returns the ad width in dp from the screen side that matches the orientation, converted from
     * px with rounding, minus 30. E.g. portrait 1080 px at density 3 gives (int)(360 + 0.5) - 30 =
     * 330; landscape uses heightPixels instead; an undefined orientation or a missing activity
     * gives 310.
     */
    private StateHolder getAdWidth() {
        StateHolder adWidth;
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            Configuration configuration = activity.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int pixHeight = displayMetrics.heightPixels;
                float density = displayMetrics.density;
                adWidth = new StateHolder((int) (pixHeight / density + 0.5f) - 30);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int pixWidth = displayMetrics.widthPixels;
                float density = displayMetrics.density;
                adWidth = new StateHolder((int) (pixWidth / density + 0.5f) - 30);
            } else {
                adWidth = new StateHolder(340 - 30);
            }
        } else {
            adWidth = new StateHolder(340 - 30);
        }
        return adWidth;
    }

    // 添加广告
    // 设置原生广告相关
    private synchronized void addNativeAd(final List<TTNativeAd> ttNativeAds) {
        // Synchronized on this object, so two load callbacks cannot fill the container at the same
        // time. Any exception, including get(0) on an empty list or a dead activity from
        // checkActivity, is logged and reported to the listener only while the activity is alive.
        try {
            checkActivity();
            // clearAd nulls the container, so it is rebuilt here for each load; it is only created
            // in native mode, and in interaction mode it stays null and the error branch below
            // runs.
            if (container == null && useNativeRender) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                container = new FrameLayout(activity);
            }
            // Clearing earlier children keeps one ad view in the container.
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
            nativeAd = null;
            nativeAd = ttNativeAds.get(0);

            // With no container there is nowhere to render; the listener gets the error only if
            // adNative was created, and the state is reset.
            if (container == null) {
                if (listener != null && adNative != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    clearAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (nativeAd != null) {
                final TTNativeAd ad = nativeAd;

                List<TTImage> ttImages = nativeAd.getImageList();
                //广告类型
                ViewGroup adview;
                // The layout follows the image mode: mode 4 passes every valid image URL to a
                // three-image view, mode 2 puts the first valid image in a one-image view, and any
                // other mode puts it in AdNative2Image2Text. Each variant shows its close button
                // wired to a CloseClickListener.
                if (ad.getImageMode() == 4) {
                    List<String> urls = new ArrayList<>();
                    for (TTImage image : ttImages) {
                        if (image != null && image.isValid()) {
                            urls.add(image.getImageUrl());
                        }
                    }
                    adview = new AdNative3Image(activity);
                    ((AdNative3Image) adview).setText(ad.getDescription());
                    ((AdNative3Image) adview).setTitle(ad.getTitle());
                    ((AdNative3Image) adview).setImages(urls);
                    ((AdNative3Image) adview).setLogoImage(ad.getAdLogo());
                    ((AdNative3Image) adview).closeButton.setVisibility(View.VISIBLE);
                    ((AdNative3Image) adview).closeButton.setOnClickListener(new CloseClickListener(adview, ad));
                } else {
                    if (ad.getImageMode() == 2) {
                        adview = new AdNative1Image2Text(activity);
                        for (TTImage image : ttImages) {
                            if (image != null && image.isValid()) {
                                ((AdNative1Image2Text) adview).setBigImage(image.getImageUrl());
                                break;
                            }
                        }
                        ((AdNative1Image2Text) adview).setLogoImage(ad.getAdLogo());
                        ((AdNative1Image2Text) adview).setTitle(ad.getTitle());
                        ((AdNative1Image2Text) adview).setText(ad.getDescription());
                        ((AdNative1Image2Text) adview).closeButton.setVisibility(View.VISIBLE);
                        ((AdNative1Image2Text) adview).closeButton.setOnClickListener(new CloseClickListener(adview, ad));
                    } else {
                        adview = new AdNative2Image2Text(activity);
                        ((AdNative2Image2Text) adview).setTitle(ad.getTitle());
                        ((AdNative2Image2Text) adview).setText(ad.getDescription());
                        for (TTImage image : ttImages) {
                            if (image != null && image.isValid()) {
                                ((AdNative2Image2Text) adview).setBigImage(image.getImageUrl());
                                break;
                            }
                        }
                        ((AdNative2Image2Text) adview).setLogoImage(ad.getAdLogo());
                        ((AdNative2Image2Text) adview).mediaImage.setVisibility(View.VISIBLE);
                        ((AdNative2Image2Text) adview).closeButton.setVisibility(View.VISIBLE);
                        ((AdNative2Image2Text) adview).closeButton.setOnClickListener(new CloseClickListener(adview, ad));
                    }

                }

                {
                    // getAdWidth yields dp, converted to px here; a value that is neither
                    // MATCH_PARENT nor WRAP_CONTENT and not positive leaves the width at
                    // MATCH_PARENT.
                    StateHolder adWidth = getAdWidth();

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (adWidth.value == ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else if (adWidth.value == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else if (adWidth.value > 0) {
                        params.width = DensityUtil.dip2px(activity, adWidth.value);
                    }
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    container.addView(adview, params);
                }
                // The dialog window is made transparent in showDialog, so this white background is
                // what frames the ad.
                adview.setBackgroundResource(android.R.color.white);

                // 可以被点击的view
                List<View> clickViewList = new ArrayList<>();
                // The whole ad view is registered both as the click target and as the creative
                // target.
                clickViewList.add(adview);
                // 触发创意广告的view
                List<View> creativeViewList = new ArrayList<>();
                creativeViewList.add(adview);

                // 设置监听器
                if (ad.getInteractionType() == 4) {
                    // Only interaction type 4 gets the activity for downloads and an
                    // AppDownloadListener, which drives the shared downloading flag.
                    nativeAd.setActivityForDownloadApp(activity);
                    nativeAd.setDownloadListener(new AppDownloadListener());
                }
                // 注册视图
                nativeAd.registerViewForInteraction((ViewGroup) adview, clickViewList, creativeViewList,
                        new TTNativeAd.AdInteractionListener() {

                            // A click on a type-4 ad while downloading only shows a waiting toast;
                            // the creative-click and show callbacks do nothing.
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

                // With autoShow the dialog is shown here, before onSuccess is reported.
                if (autoShow) {
                    show();
                }
            }

            // Reached even when the first list element is null; success is reported only if
            // adNative exists.
            if (listener != null && adNative != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            RemoteLogger.error("ad", "addAd", e);
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(new ADError(-1, String.valueOf(e.getMessage())));
            }
        }
    }

    /**
     * Counterpart of fallbackToInteraction for native mode: reset, activity check, then a reload
     * through ReloadAdTask after 100 ms.
     */
    private void retryNativeAd() {
        clearAd();
        checkActivity();
        useNativeRender = true;
        new Handler().postDelayed(new ReloadAdTask(this), 100);
    }

    /**
     * Shows the container in a fresh dialog; an earlier dialog that is still showing is dismissed
     * first. Until addNativeAd has built a container this does nothing.
     */
    private void showDialog() {
        if (container == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        // Back presses and outside touches cannot close it, so the ad's close button, handled by
        // CloseClickListener, is the way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A view may have only one parent; detaching it from an earlier dialog first avoids the
        // exception setContentView would throw.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        dialog.setContentView(container);
        // Both branches dim the activity behind by 50%: API 14 and later set it directly, older
        // versions set dimAmount on the window attributes and add FLAG_DIM_BEHIND.
        if (Build.VERSION.SDK_INT >= 14) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Builds the same width rules as the block in addNativeAd: dp from getAdWidth converted to px,
     * height WRAP_CONTENT.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        StateHolder stateholder = getAdWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (stateholder.value == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (stateholder.value == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (stateholder.value > 0) {
            params.width = DensityUtil.dip2px(activity, stateholder.value);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Starts a request for the current mode after clearing the previous ad. Errors, including the
     * exception checkActivity throws for a dead activity, are logged rather than rethrown; results
     * arrive in NativeAdLoadListener or InteractionAdLoadListener.
     */
    @Override
    public void loadAd() {
        try {
            clearAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkActivity();
            if (adNative != null) {
                if (useNativeRender) {
                    adNative.loadNativeAd(buildAdSlot(), new NativeAdLoadListener());
                } else {
                    adNative.loadInteractionAd(buildAdSlot(), new InteractionAdLoadListener());
                }
            }
        } catch (Exception e) {
            RemoteLogger.error("ad", "AInterstitialTT.loadAd", e);
        }
    }

    @Override
    public void show() {
        showAsPopupWindow();
    }

    /**
     * Does nothing once the activity is gone; otherwise, on the UI thread, shows the dialog in
     * native mode or, in interaction mode, the interaction ad if one has loaded.
     */
    @Override
    public void showAsPopupWindow() {
        if (ActivityUtils.isAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useNativeRender) {
                        showDialog();
                    } else {
                        if (interactionAd != null) {
                            interactionAd.showInteractionAd(activity);
                        }
                    }
                }
            });
        }
    }

    /**
     * Closing only clears view state; failures are logged.
     */
    @Override
    public void closeAd() {
        try {
            clearAd();
        } catch (Exception e) {
            RemoteLogger.error("ad", "closeAd", e);
        }
    }

    /**
     * Resets per-ad view state: drops the native ad, empties and nulls the container so
     * addNativeAd builds a new one, and dismisses the dialog. interactionAd, the cached ids and
     * the mode are kept.
     */
    private void clearAd() {
        nativeAd = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Guard used before every load and render: for a dead activity it tells the listener, logs,
     * and throws an undeclared checked Exception, which stops the caller at its catch (Exception)
     * block.
     */
    private void checkActivity() {
        if (!ActivityUtils.isAlive(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }

            Exception e = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adinterstitialTT.precondition", e);
            throw sneakyThrow(e);
        }
    }

    // 不声明即抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime and the original throwable
        // propagates unchanged; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Switches to interaction mode and reloads after 100 ms; a throw from checkActivity reaches
     * the catch in NativeAdLoadListener.onError.
     */
    private void fallbackToInteraction() {
        clearAd();
        checkActivity();
        useNativeRender = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 100);
    }

    /**
     * A native load error does not go straight to the listener: on the main thread it retries as
     * an interaction ad, and the original code and message are reported only if that switch
     * throws.
     */
    class NativeAdLoadListener implements TTAdNative.NativeAdListener {
        @Override
        public void onError(final int code, final String message) {
            RemoteLogger.info("ad", "adinterstitialTT.onNoAD无原生自渲染，取原生模板");

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {

                        fallbackToInteraction();

                    } catch (Exception e) {
                        e.printStackTrace();
                        RemoteLogger.error("ad", "adinterstitialTT.onNoAD无原生自渲染，取原生模板发生错误", e);

                        if (listener != null) {
                            listener.onError(new ADError(code, message));
                        }
                    }
                }
            });
        }

        /**
         * addNativeAd renders only the first ad in the list.
         */
        @Override
        public void onNativeAdLoad(List<TTNativeAd> ttNativeAds) {
            addNativeAd(ttNativeAds);
        }
    }

    /**
     * Last stage of the fallback chain, so load errors go directly to the listener and are logged.
     */
    class InteractionAdLoadListener implements TTAdNative.InteractionAdListener {
        @Override
        public void onError(int code, String message) {
            if (listener != null) {
                listener.onError(new ADError(code, message));
            }
            RemoteLogger.error("ad", "adinterstitialTT.onNoAD", new Exception(code + "," + message));
        }

        @Override
        public void onInteractionAdLoad(TTInteractionAd ad) {
            // Kept so that show() can display it later when autoShow is false.
            interactionAd = ad;
            interactionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (interactionAd != null && interactionAd.getInteractionType() == 4) {
                        if (downloading) {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                @Override
                public void onAdShow() {
                }

                // Dismissal reports onClose, then clears view state.
                @Override
                public void onAdDismiss() {
                    if (listener != null) {
                        listener.onClose();
                    }

                    try {
                        clearAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //如果是下载类型的广告，可以注册下载回调
            if (ad.getInteractionType() == 4) {
                // Unlike AppDownloadListener, every active-download callback after the first shows
                // the waiting toast, not only the first one.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloading) {
                            downloading = true;
                            ActivityUtils.showToast(activity, "下载中...");
                        } else {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ActivityUtils.showToast(activity, "下载完成");
                        downloading = false;
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }

            // Success is reported before the ad is shown; with autoShow it is shown only while the
            // activity is alive.
            if (listener != null) {
                listener.onSuccess();
            }

            if (autoShow) {
                if (ActivityUtils.isAlive(activity)) {
                    ad.showInteractionAd(activity);
                }
            }
        }
    }

    /**
     * Download listener for native-mode ads: the first active callback sets downloading and shows
     * one toast; idle, pause, failure and finish reset the flag.
     */
    class AppDownloadListener implements TTAppDownloadListener {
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
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtils.showToast(activity, "下载完成");
            downloading = false;
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }

    /**
     * Close button handler for the native dialog: reports onClose, then clears view state; if
     * clearing throws, it is logged and tried once more.
     */
    class CloseClickListener implements View.OnClickListener {
        private ViewGroup adview;
        private TTNativeAd ad;
        private boolean closedClickEnabled;

        private CloseClickListener(ViewGroup adview, TTNativeAd ad) {
            this.adview = adview;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClose();
            }
            try {
                clearAd();
            } catch (Exception e) {
                RemoteLogger.error("ad", "adnativecustomTT.closedClick", e);
                try {
                    clearAd();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
