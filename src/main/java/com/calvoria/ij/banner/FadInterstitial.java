/*
 * Shows one native ad from the FADNative SDK as a modal interstitial dialog. The constructor
 * stores the activity, listener and flags, then createNativeAd builds the FADNative with app and
 * position IDs from ADShow and posts loadAd 100 ms later. When the SDK delivers data,
 * NativeListener.onADLoaded hands it to renderAd, which builds the ad view with its own close
 * button inside the shared container, records exposure, reports onSuccess and, when autoShow is
 * set, shows it. show posts showDialog to the UI thread, which moves the container into a fresh
 * dimmed, non-cancelable Dialog. release clears the container, current data and dialog, and runs
 * before each load and on every close.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.util.StateHolder;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNative;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class FadInterstitial extends AInterstitial {
    /**
     * SDK loader created by createNativeAd; renderAd only calls the listener's onSuccess or
     * onError while it is non-null.
     */
    private FADNative nativeAd;

    private Dialog dialog;

    /**
     * First entry of the most recently loaded list; release resets it to null.
     */
    private FADNativeDataRef currentData;
    /**
     * Cached position ID; resolvePosId queries ADShow only while this is still empty.
     */
    private String posId = "";

    private int retryCount = 1;
    /**
     * Set to true before loading; renderAd only creates a missing container while this is true.
     */
    private boolean ready;

    public FadInterstitial(Activity activity, boolean autoShow, String target, ADListener listener) {
        try {
            // Runs before any field is assigned, so it only resets the inherited container and
            // dialog; a failure is logged so construction still continues.
            release();
        } catch (Exception e) {
            RemoteLogger.error("ad", "initInterstitialFAD.destory", e);
        }
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        this.isReport = ADShow.isRt(activity);
        // createNativeAd calls checkActivity, so the constructor throws, after reporting onError,
        // when the activity is not running.
        createNativeAd();
    }

    /**
     * Builds a 30dp round "╳" label on a translucent black oval and pins it top-right with 2dp
     * margins inside the given container; renderAd builds the same button inline.
     */
    private TextView createCloseButton(ViewGroup container) {
        TextView closeView = new TextView(activity);

        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeView.setText("╳");
        closeView.setGravity(Gravity.CENTER);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        //#4d000000
        drawable.setColor(Color.parseColor("#4D000000"));
        drawable.setCornerRadius(DensityUtil.dip2px(activity, 15.0f));
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeView.setBackground(drawable);
        } else {
            closeView.setBackgroundDrawable(drawable);
        }
        int dimension = DensityUtil.dip2px(activity, 30.0f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimension, dimension);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = DensityUtil.dip2px(activity, 2.0f);
        params.rightMargin = DensityUtil.dip2px(activity, 2.0f);
        container.addView(closeView, params);
        return closeView;
    }

    /**
     * An empty lookup result is logged and returned as is; because the cache stays empty, the next
     * call queries ADShow again.
     */
    private String resolvePosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 12, target, 4);
            if (TextUtils.isEmpty(posId)) {
                RemoteLogger.info("ad", "插屏ID空 4->12-> null");
            }
        }
        return posId;
    }

    private void createNativeAd() {
        // Drops any container or dialog left from an earlier ad, then checkActivity throws before
        // anything is built if the activity is gone.
        release();
        checkActivity();
        ready = true;
        Activity activity = this.activity;
        String appId = ADShow.getInstance().getAppId(activity, 12, target, 4);
        String posId = resolvePosId(this.activity);
        FADNativeListener nativeListener = new NativeListener();
        nativeAd = new FADNative(activity, appId, posId, nativeListener);
        // The no-argument Handler binds to the calling thread's Looper, so loadAd runs on that
        // thread 100 ms later, and loadAd itself calls release again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 100L);
    }

    /**
     * Synchronized on this instance, so two load callbacks render one after the other rather than
     * both mutating the container at once.
     */
    private synchronized void renderAd(List<FADNativeDataRef> dataRefs) {
        try {
            checkActivity();
            // Builds a bare FrameLayout only when none exists.
            if (container == null && ready) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                container = new FrameLayout(activity);
            }
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }

            currentData = null;
            // An empty list throws IndexOutOfBoundsException and a null list a
            // NullPointerException; both land in the catch below.
            currentData = dataRefs.get(0);
            // With no container the listener gets onError only if the loader exists, and state is
            // released before returning.
            if (container == null) {
                if (listener != null && nativeAd != null) {
                    listener.onError(new ADError(-1, "广告容器为null"));
                }
                try {
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // 拿一个广告
            if (currentData != null) {
                FADNativeDataRef adData = currentData;
                // The stock close button of the view is hidden and replaced by the custom one
                // added below.
                AdNative2Image2Text nativeView = new AdNative2Image2Text(activity);
                nativeView.setTitle(adData.getTitle());
                nativeView.setText(adData.getDesc());
                nativeView.setBigImage(adData.getImgUrl());
                nativeView.mediaImage.setVisibility(View.VISIBLE);
                nativeView.closeButton.setVisibility(View.GONE);
                // 移除老的广告
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // 增加关闭按钮
                TextView closeView = new TextView(activity);
                closeView.setTextColor(Color.WHITE);
                closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                closeView.setText("╳");
                closeView.setGravity(Gravity.CENTER);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                //#4d000000
                drawable.setColor(Color.parseColor("#4D000000"));
                drawable.setCornerRadius(DensityUtil.dip2px(activity, 15.0f));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    closeView.setBackground(drawable);
                } else {
                    closeView.setBackgroundDrawable(drawable);
                }
                int dimension = DensityUtil.dip2px(activity, 30.0f);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimension, dimension);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.topMargin = DensityUtil.dip2px(activity, 2.0f);
                params.rightMargin = DensityUtil.dip2px(activity, 2.0f);
                nativeView.addView(closeView, params);
                // 关闭按钮
                closeView.setOnClickListener(new CloseClickListener(nativeView, adData));

                // Width comes from the screen size, height wraps the content.
                ViewGroup.LayoutParams layoutParams = createLayoutParams();

                container.addView(nativeView, layoutParams);
                nativeView.setBackgroundResource(android.R.color.white);
                // Exposure is reported once the view is attached to the container, which happens
                // before the dialog shows it.
                adData.onExposured(nativeView);
                nativeView.setOnClickListener(new AdClickListener(adData));
                // show only posts the dialog to the UI thread, so onSuccess below can fire before
                // the dialog appears.
                if (autoShow) {
                    show();
                }
            }
            // Also fires when the first list entry is null, in which case nothing was rendered.
            if (listener != null && nativeAd != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            RemoteLogger.error("ad", "addAd", e);
            if (listener != null && ActivityUtils.isRunning(activity)) {
                listener.onError(new ADError(-1, String.valueOf(e.getMessage())));
            }
        }
    }

    /**
     * Same width-in-dp computation as createLayoutParams, wrapped in a StateHolder.
     */
    private StateHolder getAdSize() {
        int adHeight = 340;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth;
            float density;
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = dm.heightPixels;
                density = dm.density;
                adHeight = (int) (screenWidth / density + 0.5f);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenWidth = dm.widthPixels;
                density = dm.density;
                adHeight = (int) (screenWidth / density + 0.5f);

            }

        }

        // E.g. portrait, 1080 px wide at density 3.0: 1080 / 3.0 + 0.5 = 360.5, truncated to 360,
        // minus 30 gives 330; without an activity or a known orientation it stays 340 - 30 = 310.
        final StateHolder stateHolder = new StateHolder(adHeight - 30);
        return stateHolder;
    }

    /**
     * Uses heightPixels in landscape and widthPixels in portrait, converts to dp with rounding,
     * subtracts 30 and turns the result into a pixel width.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        int adHeight = 340;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth;
            float density;
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = dm.heightPixels;
                density = dm.density;
                adHeight = (int) (screenWidth / density + 0.5f);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenWidth = dm.widthPixels;
                density = dm.density;
                adHeight = (int) (screenWidth / density + 0.5f);

            }

        }

        final StateHolder stateHolder = new StateHolder(adHeight - 30);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        int i1 = stateHolder.value;

        // -1 and -2 only occur when the dp size is 29 or 28, mapping to MATCH_PARENT and
        // WRAP_CONTENT; 0 or below -2 keeps the MATCH_PARENT set in the constructor.
        if (i1 == -1) {
            layoutParams.width = MATCH_PARENT;
        } else if (i1 == -2) {
            layoutParams.width = WRAP_CONTENT;
        } else if (i1 > 0) {
            // E.g. 330 dp is converted back to pixels by DensityUtil.dip2px, about 990 px at
            // density 3.0.
            layoutParams.width = DensityUtil.dip2px(activity, stateHolder.value);
        }
        layoutParams.height = WRAP_CONTENT;
        return layoutParams;

    }

    private void showDialog() {
        // Nothing has been rendered, or it was already released.
        if (container == null) {
            return;
        }
        // A dialog still on screen from an earlier show is dismissed before being replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // A view may have only one parent, so the container is detached from any earlier dialog or
        // it would throw IllegalStateException in setContentView.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        dialog.setContentView(container);

        // setDimAmount is used from API 14; older versions set dimAmount in the window attributes
        // and enable FLAG_DIM_BEHIND.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getWindow().setDimAmount(0.5f);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // A transparent window background leaves only the ad view visible over the 50% dim.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The container is emptied and nulled so the next renderAd builds a new one; the nativeAd
     * loader is kept for reuse.
     */
    private void release() {
        currentData = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    @Override
    public void loadAd() {
        try {
            // Clears the ad on screen before a reload; the result arrives through NativeListener.
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            checkActivity();
            if (nativeAd != null) {
                // 加载1条广告
                nativeAd.loadAd(1);
            }
        } catch (Exception e) {
            // An inactive activity ends here after checkActivity has already reported onError.
            RemoteLogger.error("ad", "AInterstitialTT.loadAd", e);
        }
    }

    @Override
    public void closeAd() {
        try {
            release();
        } catch (Exception e) {
            RemoteLogger.error("ad", "closeAd", e);
        }
    }

    @Override
    public void show() {
        showAsPopupWindow();
    }

    @Override
    public void showAsPopupWindow() {
        // When the activity is not running the call does nothing, and showDialog runs on the UI
        // thread because it creates and shows a Dialog.
        if (ActivityUtils.isRunning(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    /**
     * Reports onError and logs, then throws a checked Exception that rethrowUnchecked passes on
     * without wrapping, so callers see the original exception.
     */
    private void checkActivity() {
        try {
            if (!ActivityUtils.isRunning(activity)) {
                if (listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception e = new Exception("Activity is not running");
                RemoteLogger.error("ad", "adinterstitialTT.precondition", e);
                throw e;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the throwable propagates unchanged.
        throw (T) thrown;
    }

    /**
     * Sends onClose to the listener before release dismisses the dialog; if release throws, it is
     * logged and release is tried once more.
     */
    final class CloseClickListener implements View.OnClickListener {
        private ViewGroup container;
        private FADNativeDataRef data;
        private boolean clicked;

        private CloseClickListener(ViewGroup container, FADNativeDataRef data) {
            this.container = container;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            if (FadInterstitial.this.listener != null) {
                FadInterstitial.this.listener.onClose();
            }
            try {
                release();
            } catch (Exception e) {
                RemoteLogger.error("ad", "adnativecustomFAD.closedClick", e);
                try {
                    release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards a tap on the ad view to the SDK data object along with the tapped view.
     */
    final class AdClickListener implements View.OnClickListener {
        private FADNativeDataRef data;

        private AdClickListener(FADNativeDataRef data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            FADNativeDataRef data = this.data;
            if (data != null) {
                data.onClicked(v);
            }
        }
    }

    /**
     * Routes SDK results into this instance: a loaded list is rendered, and any failure is logged
     * and passed on as an error.
     */
    final class NativeListener implements FADNativeListener {

        @Override
        public void onADLoaded(List<FADNativeDataRef> dataRefs) {
            renderAd(dataRefs);
        }

        /**
         * Both error callbacks log "code;message" and pass the same code and message to the
         * listener as an ADError.
         */
        @Override
        public void onADError(FADNativeDataRef dataRef, FADError error) {
            RemoteLogger.error("ad", "adinterstitialFAD.onADError", new Exception(error.getErrorCode() + ";" + error.getErrorMsg()));
            if (FadInterstitial.this.listener != null) {
                FadInterstitial.this.listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
        }

        @Override
        public void onNoAD(FADError error) {
            RemoteLogger.error("ad", "adinterstitialFAD.onNoAD", new Exception(error.getErrorCode() + ";" + error.getErrorMsg()));
            if (FadInterstitial.this.listener != null) {
                FadInterstitial.this.listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
            }
        }
    }
}
