/*
 * Loads native ads through the peldenex SDK and renders each one into this package's own ad views
 * inside a container. A constructor resets state with destroy, stores the size and behaviour
 * settings, and stops with onError when the "APPID2" preference is empty. Otherwise it creates
 * adNative, and loadAfterLayout checks preconditions and posts loadAd 100 ms later. loadAd sends
 * an AdSlot to the SDK, and NativeAdLoadListener passes the result to showAds, which builds one
 * view per ad, registers it for clicks and calls listener.onSuccess. The ads list and the
 * downloading flag are shared between rendering, the close-button handlers and the download
 * callbacks.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTImage;
import com.peldenex.sdk.abfcore.TTNativeAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADNativeCustomListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ANativeCustom;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.v.view.AdNative1Image2Text;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public final class TTNativeCustomAd extends ANativeCustom {
    /**
     * This stays null when the constructor returns early on an empty app id; loadAd then skips the
     * request.
     */
    private TTAdNative adNative;
    /**
     * Caches the position id. getPosId fills it on first use.
     */
    private String posId = "";
    /**
     * Holds the ads currently on screen. showAds refills it and each close click removes one
     * entry; the list object is kept and emptied in place rather than replaced.
     */
    private List<TTNativeAd> ads = new ArrayList<>();
    /**
     * The constructors floor this at 1, but loadAd overwrites it with whatever count it is given.
     */
    private int adCount = 1;
    /**
     * Written by every DownloadStatusListener and read by the click handler to decide whether to
     * show the "downloading" toast.
     */
    private boolean downloading = false;

    /**
     * Builds its own white FrameLayout and adds it on top of the activity's content view with dp
     * margins. It also marks isWindow, so destroy later detaches the container as well as emptying
     * it.
     */
    @Deprecated
    public TTNativeCustomAd(Activity context, int width, int height, int leftMargin,
                            int topMargin, boolean autoShow,boolean isClosed, int count, String target, ADNativeCustomListener listener) {
        try {
            // Any failure here is only printed, and construction continues.
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.activity = context;
        this.autoShow = autoShow;
        // Example: a count of 0 or -2 becomes 1, and 3 stays 3.
        adCount = count > 0 ? count : 1;
        this.canClosed = isClosed;

        this.listener = listener;
        this.target = target;
        if (activity != null) {
            {
                // Margins are given in dp and converted to pixels before they go into the layout
                // params.
                FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param1.topMargin = DensityUtil.dpToPx(context, topMargin);
                param1.leftMargin = DensityUtil.dpToPx(context, leftMargin);
                param1.gravity = Gravity.CENTER;
                container = new FrameLayout(context);
                container.setBackgroundColor(Color.parseColor("#ffffff"));
                this.activity.addContentView(container, param1);
                isWindow = true;
            }
        }


        if(activity!=null) {
            // A missing or empty "APPID2" value reports an error and returns before adNative
            // exists, so no load is ever attempted. When the activity is null this check is
            // skipped, and checkPreconditions reports the null later.
            String sid = PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID2", "");
            if (ActivityUtils.isEmpty(sid)) {
                if (this.listener != null) {
                    this.listener.onError(new ADError(-1, "网盟AppId空"));
                }
                return;
            }
        }

        adNative = TTAdSdk.getAdManager().createAdNative(context);
        loadAfterLayout(container);
    }

    /**
     * Renders into a container supplied by the caller. isWindow is not set here, so destroy only
     * empties that container and never removes it from its parent.
     */
    public TTNativeCustomAd(Activity context, int width, int height, ViewGroup container,
                            boolean autoShow,boolean isClosed, int count,  String target, ADNativeCustomListener listener) {
        try {
            destroy();
        } catch (Exception e) {
            // Here a destroy failure is logged remotely rather than printed.
            RemoteLogger.error("ad", "initNativeCustomTT.destory", e);
        }
        this.width = width;
        this.height = height;
        this.activity = context;
        this.autoShow = autoShow;
        this.container = container;
        adCount = count > 0 ? count : 1;
        this.canClosed = isClosed;

        this.listener = listener;
        this.target = target;

        if(activity!=null) {
            String sid = PreferenceManager.getDefaultSharedPreferences(activity).getString("APPID2", "");
            if (ActivityUtils.isEmpty(sid)) {
                if (this.listener != null) {
                    this.listener.onError(new ADError(-1, "网盟AppId空"));
                }
                return;
            }
        }

        adNative = TTAdSdk.getAdManager().createAdNative(context);
        // If the container is null, checkPreconditions inside loadAfterLayout throws before
        // postDelayed is ever called on it.
        loadAfterLayout(this.container);
    }

    private AdSlot buildAdSlot() {
        //图片期望宽高：屏幕宽度减 100 像素，无 Activity 时为 600
        int expectedWidth = 600;
        int expectedHeight = 600;
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Both sides are derived from widthPixels, so the requested size is square. Example: a
            // screen 1080 pixels wide asks for 980 x 980.
            int dpWidth = (dm.widthPixels - 100);
            int dpHeight = (dm.widthPixels - 100);
            expectedWidth = dpWidth;
            expectedHeight = dpHeight;
        }
        AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expectedWidth, expectedHeight)
                .setAdCount(adCount);

        // The id may be empty here, but loadAd runs checkPreconditions before calling buildAdSlot
        // and throws in that case.
        String posid = getPosId(activity);


        adSlotBuilder.setNativeAdType(2);
        adSlotBuilder.setCodeId(posid);
        return adSlotBuilder.build();
    }

    /**
     * The lookup goes to ADShow only while the cached id is empty. An empty answer is therefore
     * fetched again and logged on every call, while a non-empty one is reused.
     */
    private String getPosId(Context context) {
        if (TextUtils.isEmpty(posId)) {
            posId = ADShow.getInstance().getPOSID(context, 5, target, 2);
            if (TextUtils.isEmpty(posId)) {
                RemoteLogger.info("ad", "原生视频广告（自渲染）ID空 2->5-> null");
            }
        }
        return posId;
    }
    @SneakyThrows
    private void checkPreconditions() {
        if (activity == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity不能为null"));
            }
            Exception e = new Exception("Activity不能为null");
            RemoteLogger.error("ad", "adnativecustomTT.precondition", e);
            throw e;
        }
        if (container == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }

            Exception e = new Exception("广告容器不能为null");
            RemoteLogger.error("ad", "adnativecustomTT.precondition", e);
            throw e;
        }

        String gdtPosId = getPosId(activity);
        if (gdtPosId == null || gdtPosId.length() == 0) {
            RemoteLogger.debug("ad", "无原生自渲染广告ID");
            if (listener != null) {
                this.listener.onError(new ADError(-1, "无原生自渲染广告ID"));
            }
            Exception e = new Exception("无原生自渲染广告ID");
            throw e;
        }
    }
    /**
     * The precondition check runs at once, so bad arguments surface from the constructor. The
     * actual load is posted on the placeholder view 100 ms later and uses whatever adCount holds
     * at that moment.
     */
    private void loadAfterLayout(ViewGroup adPlaceholder) {
        checkPreconditions();
        adPlaceholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(adCount);
            }
        }, 100);
    }

    @Override
    public void destroy() {
        try {

            if (container != null) {
                container.removeAllViews();
                if (this.isWindow) {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    if (parent != null) {
                        parent.removeView(container);
                    }
                }
            }
        } catch (Exception e) {
            RemoteLogger.error("ad", "destory", e);
        } finally {
            clearAds();
        }
    }

    /**
     * Adds a 30 dp white "╳" on a translucent black oval, inset 2 dp from the top-right corner.
     * The gravity in these FrameLayout params takes effect only if the ad view arranges its
     * children as a FrameLayout.
     */
    private TextView addCloseButton(ViewGroup parentView) {
        TextView closeButton = new TextView(activity);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeButton.setText("╳");
        closeButton.setGravity(Gravity.CENTER);

        GradientDrawable gdb = new GradientDrawable();
        gdb.setShape(GradientDrawable.OVAL);
        gdb.setColor(Color.parseColor("#4D000000"));
        gdb.setCornerRadius(DensityUtil.dpToPx(activity, 15.0F));
        // setBackground needs API 16. Older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(gdb);
        } else {
            closeButton.setBackgroundDrawable(gdb);
        }

        int wh = DensityUtil.dpToPx(activity, 30.0F);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = DensityUtil.dpToPx(activity, 2.0F);
        lp.rightMargin = DensityUtil.dpToPx(activity, 2.0F);
        parentView.addView(closeButton, lp);
        return closeButton;
    }

    /**
     * Synchronized on the same lock as showAds. Emptying the list in place keeps the same list
     * instance that showAds refills and the close handlers search.
     */
    private synchronized void clearAds() {
        if (ads != null) {
            try {
                TTNativeAd ad;
                for (int i = 0, size = ads.size(); i < size; ++i) {
                    ad = ads.get(i);
                }

                ads.clear();
            } catch (Exception e) {
                RemoteLogger.error("ad", "destroy", e);
            }
        }
    }
    @Override
    public void setVisible(boolean visible) {
        if (container != null)

            container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadAd(final int count) {
        if (!autoShow) {
            setVisible(false);
        }
        adCount = count;
        try {
            checkPreconditions();
            if (adNative != null) {
                // The result arrives later through NativeAdLoadListener, on the SDK's callback.
                adNative.loadNativeAd(buildAdSlot(), new NativeAdLoadListener());
            }
        } catch (Exception e) {
            RemoteLogger.error("ad", "NativeCustomTT.loadAd", e);
        }
    }
    /**
     * Each call replaces all earlier ads. The old list and views are cleared, then preconditions
     * are checked again, because the container or activity may have changed since the load
     * started.
     */
    private synchronized void showAds(List<TTNativeAd> adList) {
        clearAds();
        try {
            checkPreconditions();
            if (container != null && autoShow)
                container.setVisibility(View.VISIBLE);
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // When ads is null, the SDK's list itself is kept; otherwise its items are copied into
            // the existing list.
            if (ads == null) {
                ads = adList;
            } else {
                ads.clear();
                ads.addAll(adList);
            }

            if (container != null) {
                int full = ViewGroup.LayoutParams.MATCH_PARENT;
                int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
                ViewGroup scrollchild = null;
                // More than one ad is stacked in a vertical holder. In window mode the holder is
                // wrapped in a ScrollView so the stack can scroll inside the overlay; with a
                // caller's container it is added directly. A single ad goes straight into the
                // container.
                if (ads.size() > 1) {
                    scrollchild = new LinearLayout(activity);
                    ((LinearLayout) scrollchild).setOrientation(LinearLayout.VERTICAL);
                    ((LinearLayout) scrollchild).setGravity(Gravity.CENTER_HORIZONTAL);
                    ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(full, wrap);


                    if (isWindow) {
                        ScrollView v = new ScrollView(activity);

                        container.addView(v);
                        v.addView(scrollchild, p1);
                    } else
                        container.addView(scrollchild, p1);
                }
                for (TTNativeAd ad : adList) {
                    View v;
                    List<TTImage> imgs = ad.getImageList();
                    if (ad.getImageMode() == 4) {
                        //3张图
                        List<String> pics = new ArrayList<>();
                        // Only non-null, valid images are kept, so fewer than three URLs may be
                        // passed to the view.
                        for (TTImage img : imgs) {
                            if (img != null && img.isValid()) {
                                pics.add(img.getImageUrl());
                            }
                        }
                        AdNative3Image ad3Image = new AdNative3Image(activity);
                        ad3Image.setText(ad.getDescription());
                        ad3Image.setTitle(ad.getTitle());
                        ad3Image.setImages(pics);
                        ad3Image.setLogoImage(ad.getAdLogo());
                        v = ad3Image;
                        // The view's own close button is hidden; when canClosed is set,
                        // addCloseButton below provides one instead.
                        ad3Image.closeButton.setVisibility(View.GONE);
                    } else if (ad.getImageMode() == 2) {
                        //1 大图 内部标题
                        AdNative1Image2Text ad1Image2Text = new AdNative1Image2Text(activity);
                        v = ad1Image2Text;
                        // Only the first valid image is used. If none is valid, no big image is
                        // set.
                        for (TTImage img : imgs) {
                            if (img != null && img.isValid()) {
                                ad1Image2Text.setBigImage(img.getImageUrl());
                                break;
                            }
                        }
                        ad1Image2Text.setLogoImage(ad.getAdLogo());
                        ad1Image2Text.setTitle(ad.getTitle());
                        ad1Image2Text.setText(ad.getDescription());
                        ad1Image2Text.closeButton.setVisibility(View.GONE);
                    } else {
                        // Any other image mode falls through to the two-image, two-text layout,
                        // with its media image forced visible.
                        final AdNative2Image2Text ad2Image2Text = new AdNative2Image2Text(activity);
                        v = ad2Image2Text;
                        ad2Image2Text.setTitle(ad.getTitle());
                        ad2Image2Text.setText(ad.getDescription());
                        for (TTImage img : imgs) {
                            if (img != null && img.isValid()) {
                                ad2Image2Text.setBigImage(img.getImageUrl());
                                break;
                            }
                        }
                        ad2Image2Text.setLogoImage(ad.getAdLogo());
                        ad2Image2Text.mediaImage.setVisibility(View.VISIBLE);
                        ad2Image2Text.closeButton.setVisibility(View.GONE);
                        }
                    if (canClosed) {
                            TextView closed = addCloseButton((ViewGroup) v);
                            // Each listener is bound to one view and its ad, so closing it removes
                            // only that entry.
                            closed.setOnClickListener(new CloseClickListener((ViewGroup) v, ad));
                    }

                    // Same size mapping as buildLayoutParams. Example: width 0 keeps MATCH_PARENT
                    // and height 0 keeps WRAP_CONTENT, because only -1, -2 or a positive dp value
                    // changes them.
                    ViewGroup.LayoutParams aparam = new ViewGroup.LayoutParams(full, wrap);
                    if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        aparam.width = full;
                    } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        aparam.width = wrap;
                    } else if (width > 0) {
                        aparam.width = DensityUtil.dpToPx(activity, width);
                    }

                    if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        aparam.height = full;
                    } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        aparam.height = wrap;
                    } else if (height > 0) {
                        aparam.height = DensityUtil.dpToPx(activity, height);
                    }


                    if (scrollchild == null)
                        container.addView(v, aparam);
                    else
                        scrollchild.addView(v, aparam);
                    v.setBackgroundResource(android.R.color.white);

                    //交互类型 4：下载类广告
                    if (ad.getInteractionType() == 4) {
                        // Download ads get the activity and a status listener, which keep the
                        // shared downloading flag current.
                        ad.setActivityForDownloadApp(activity);
                        ad.setDownloadListener(new DownloadStatusListener());
                    }

                    // The whole ad view is both the registered view and the clickable view, so a
                    // tap anywhere on it reaches the SDK.
                    List<View> views = new ArrayList<>();
                    views.add(v);

                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(v);
                    ad.registerViewForInteraction(v, views, clickViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            //广告发生点击回调
                            if (ad != null) {
                                int type = ad.getInteractionType();//广告的交互类型，4 为下载类
                                // A second tap on a download ad while a download is running only
                                // adds a toast. The SDK still handles the click itself.
                                if (type == 4 && downloading) {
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
                    if (autoShow) {
                        setVisible(true);
                    }
                }
                // onSuccess fires once, after every ad has been added, and not once per ad.
                if (listener != null && adNative != null)
                    listener.onSuccess();
            } else {
                if (this.listener != null && adNative != null)
                    this.listener.onError(new ADError(-1, "广告容器为null"));
                try {
                    destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception ends up here, including a precondition failure, so the listener can
            // get two onError calls: one from checkPreconditions and this rendering error. The
            // whole container is then destroyed.
            RemoteLogger.error("ad", "addAd", e);
            if (this.listener != null)
                this.listener.onError(new ADError(-1, "广告渲染失败"));
            try {
                destroy();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Maps the width and height settings: MATCH_PARENT and WRAP_CONTENT pass through, and positive
     * values are treated as dp and converted. Any other value keeps the defaults of full width and
     * wrapped height.
     */
    private ViewGroup.LayoutParams buildLayoutParams() {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams aparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap);
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            aparam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            aparam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width > 0) {
            aparam.width = DensityUtil.dpToPx(activity, width);
        }

        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            aparam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            aparam.height = wrap;
        } else if (height > 0) {
            aparam.height = DensityUtil.dpToPx(activity, height);
        }
        return aparam;
    }

    /**
     * Handles the close button of one rendered ad, holding that ad's view and ad object.
     */
    final class CloseClickListener implements View.OnClickListener {

        private ViewGroup group;
        private TTNativeAd ad;
        private boolean closed;

        private CloseClickListener(ViewGroup g, TTNativeAd a) {
            this.group = g;
            ad = a;
            closed = false;
        }

        @Override
        public void onClick(View v) {
            try {
                if (group != null && ads != null && ad != null) {
                    if (listener != null) {
                        // The index is read before removal, so the listener gets the ad's position
                        // before it is dropped. A repeat click finds nothing and passes -1.
                        listener.onClose(ads.indexOf(ad), group);
                    }

                    // remove returns false once the ad is gone, so repeat clicks change no views.
                    boolean remove = ads.remove(ad);
                    if (remove) {
                        // Closing the last ad destroys the whole container. Otherwise only this
                        // ad's view is taken out of its parent, which is either the container or
                        // the stacking holder.
                        if (ads.size() == 0) {
                            destroy();
                        } else {
                            ViewGroup parent = (ViewGroup) group.getParent();
                            if (parent.getChildCount() > 0) {
                                parent.removeView(group);
                            }else{
                                destroy();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // If anything fails while closing, every ad is torn down.
                RemoteLogger.error("ad", "adnativecustomTT.closedClick", e);

                try {
                    destroy();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
    }

    /**
     * A new instance is created for each download ad, but all of them write the one shared
     * downloading flag. The "downloading" toast appears only on the first active event; pause,
     * failure, finish and idle reset the flag, and install leaves it unchanged.
     */
    final class DownloadStatusListener implements TTAppDownloadListener {

        public DownloadStatusListener() {

        }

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
     * Passes the SDK's error code and message straight to the listener. The logged text joins them
     * with no separator, so code 5 and message "msg" become "5msg". A successful load hands the
     * list to showAds.
     */
    final class NativeAdLoadListener implements TTAdNative.NativeAdListener {

        @Override
        public void onError(int i, String s) {
            RemoteLogger.error("ad", "adnativecustomTT.onADError", new Exception(i + s));
            if (listener != null) {
                listener.onError(new ADError(i, s));
            }
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> list) {
            showAds(list);
        }
    }
}
