/*
 * Shows one native banner ad from the KSNative loader inside a container view, draws it with
 * AdNativeBanner and swaps it on a timer. Each constructor clears old state, finds or creates the
 * container, sizes it, then initAd reads the app id from the default shared preferences, builds
 * the loader with a cached position id and asks for one ad. NativeBannerListener gets the results:
 * a loaded ad replaces the container's children and schedules refreshTask, while errors and empty
 * results retry after 30 seconds. refreshTask checks on a worker thread whether the app process is
 * in the foreground or visible, and posts the answer back to handler, which either reloads or
 * reschedules.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;
import com.ij.f.d.ad.KSNative;

import java.util.ArrayList;
import java.util.List;

public final class KsBanner extends ABanner{

    /**
     * Stays null when initAd finds no app id, which is why handler and loadAd check it before use.
     */
    private KSNative ksNative;
    /**
     * Cached by fetchPosId, so the lookup runs only while this is empty.
     */
    private String posId = "";
    private FADNativeDataRef nativeData = null;
    /**
     * Count passed to the loader when a load comes back with a null first entry; it is never
     * changed here, so that retry asks for one ad.
     */
    private int loadCount = 1;
    private boolean needReload = false;
    /**
     * Set by loadAd and cleared by the first result, so onADError reports to the listener at most
     * once per request.
     */
    private boolean waitingForAd = true;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * this banner; replies from refreshTask's worker thread therefore run there. Messages -1 and 0
     * mean "skip this round and try later"; message 1 means "reload now".
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            switch (message.what) {
                case -1:
                case 0:
                    // Rescheduling is skipped only while a banner is shown and needReload is
                    // false; initAd sets needReload to true.
                    if(bannerView != null&&!needReload){
                        return;
                    }
                    try {
                        handler.removeCallbacks(refreshTask);
                        // A refresh of 0 turns the cycle off, so nothing is posted and the loop
                        // ends here.
                        if(refresh > 0) {
                            handler.postDelayed(refreshTask, refresh * 1000);
                        }
                    }catch(Exception e){e.printStackTrace();}
                    break;
                case 1:
                    // The activity may have died between the worker's check and this message, so
                    // it is checked again before loading.
                    if(ksNative!=null&&ActivityUtils.isActivityAlive(activity)){
                        loadAd();
                    }
                    break;
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        public final void run() {
            Boolean destroyed = false;
            if(Build.VERSION.SDK_INT >= 17) {
                // isDestroyed exists only from API 17, so older devices check just isFinishing.
                if(activity == null || activity.isFinishing() || activity.isDestroyed())
                    destroyed = true;
            }else if(activity == null || activity.isFinishing())
                destroyed = true;

            if(ksNative != null && !destroyed){
                // The process list is queried off the main thread; the result reaches handler as a
                // message instead of touching views from this thread.
                new Thread(new Runnable(){
                    public final void run(){
                        try {
                            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                            // If the app's own process is not in the list, no message is sent and
                            // the refresh loop stops until loadAd is called again. A null list
                            // throws here and lands in the catch, which reschedules.
                            for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
                                if(appProcess.processName.equals(activity.getPackageName())){
                                    // Any importance other than foreground or visible counts as
                                    // background: message 0 keeps the timer going without spending
                                    // a request.
                                    if(appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                            appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                                        handler.sendEmptyMessage(0);
                                        RemoteLogger.debug("ad", "loop banner BACKGROUND");
                                        return;
                                    }
                                    handler.sendEmptyMessage(1);
                                    RemoteLogger.debug("ad", "loop banner FOREGROUND");
                                    return;
                                }
                            }
                        }catch(Exception e){
                            handler.sendEmptyMessage(-1);
                            RemoteLogger.debug("ad","loop banner err:"+e);
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Blocks construction without an activity and container.
     */
    private KsBanner() {}

    /**
     * 给id
     *
     * @throws Exception 广告容器未找到时
     */
    public KsBanner(Activity activity,int bannerContainerId,boolean autoShow,String target,ADListener listener) throws Exception {
        // Runs before any field is set, so at this point it only removes refreshTask callbacks
        // from the handler.
        try {
            clearBanner();
        }catch(Exception e){
            RemoteLogger.error("ad","initBannerKS.destory",e);
        }
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        // Default height is 50dp. A container with a fixed positive height overrides it, for
        // example 150px; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and keep the
        // default.
        defaultHeight = DensityUtil.dp2px(activity,50.0F);
        if(this.activity != null){
            try{
                bannerContainer  = (ViewGroup)this.activity.findViewById(bannerContainerId);
                // findViewById returns null for an unknown id rather than throwing; that null
                // container then fails checkPreconditions inside initAd.
                if(bannerContainer!=null){
                    int vHeight = bannerContainer.getLayoutParams().height;
                    if(vHeight>0)
                        defaultHeight = vHeight;
                }
            }catch(Exception e){
                RemoteLogger.error("ad","initBannerKS", e);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }
        }
        initAd();
    }
    /**
     * 直接给viewgroup
     */
    public KsBanner(Activity activity,ViewGroup bannerContainer,boolean autoShow,String target,ADListener listener){
        try {
            clearBanner();
        }catch(Exception e){e.printStackTrace();}
        this.activity = activity;
        this.autoShow = autoShow;
        this.bannerContainer  = bannerContainer;
        this.listener = listener;
        this.target = target;
        // The container is used as given and never detached later, because isWindow stays false.
        defaultHeight = DensityUtil.dp2px(activity,50.0F);
        if(this.bannerContainer!=null){
            int vHeight = this.bannerContainer.getLayoutParams().height;
            if(vHeight>0)
                defaultHeight = vHeight;
        }
        initAd();
    }
    /**
     * 在窗口顶部或底部创建容器
     */
    public KsBanner(Activity activity,BannerPosition vPIndex,int margin,boolean autoShow,String target,ADListener listener){
        try {
            clearBanner();
        }catch(Exception e){
            RemoteLogger.error("ad","initBannerKS.destory",e);
        }
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.target = target;
        defaultHeight = DensityUtil.dp2px(activity,50.0F);
        if(this.activity != null) {
            // The container spans the full width and takes the default height, with the margin on
            // the edge it is pinned to.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight);
            int gravity;
            // Any position other than TOP, including null, is placed at the bottom.
            if(vPIndex==BannerPosition.TOP){
                layoutParams.topMargin = margin;
                gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            }else{
                layoutParams.bottomMargin = margin;
                gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            }
            layoutParams.gravity = gravity;
            bannerContainer = new FrameLayout(activity);
            this.activity.addContentView(bannerContainer, layoutParams);
            // Tells clearBanner to detach this self-made container from the content view.
            isWindow = true;
        }
        initAd();
    }

    /**
     * The second lookup reads the slot config for the same arguments and copies its close-button
     * flag, so a slot with isShowClose == 1 shows the close view. showClose is left unchanged when
     * no id or slot is found.
     */
    private String fetchPosId(Context ctx){
        if(TextUtils.isEmpty(posId)){
            posId = ADShow.getInstance().getPOSID(ctx,10, target,5);
            if(TextUtils.isEmpty(posId)){
                RemoteLogger.info("ad","广告条ID空 5->10-> null");
            }else {
                AdConfig ac = ADShow.getInstance().getSlot(ctx,10, target,5);
                if(ac!=null) {
                    showClose = ac.isShowClose == 1;
                }
            }
        }
        return posId;
    }

    /**
     * Walks depth-first and lists each descendant before that descendant's own children; the root
     * is not included, and a non-ViewGroup gives an empty list.
     */
    private List<View> collectChildViews(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                views.add(childView);
                views.addAll(collectChildViews(childView));
            }
        }

        return views;
    }

    private void initAd(){
        // Throws, after notifying the listener, if the activity is dead or there is no container.
        checkPreconditions();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = shared.getString("APPID" + ADShow.KS, "");
        // With no app id, the listener gets an error and ksNative stays null, so no load or
        // refresh ever happens.
        if(ActivityUtils.isEmpty(appId)) {
            if(listener != null) {
                listener.onError(new ADError(-1, "KS AppId空"));
            }
            return;
        }
        isReport = ADShow.isRt(activity);
        ksNative = new KSNative(activity,appId,fetchPosId(activity),new NativeBannerListener());
        needReload = true;
        checkPreconditions();
        loadAd();
    }

    private void reloadAd() {
        needReload = true;
        checkPreconditions();
        loadAd();
    }

    /**
     * Cancels the pending refresh, empties the container and, only when a banner had been shown in
     * a self-made container, removes that container from its parent. Afterwards no refresh is
     * pending, so nothing reloads until loadAd is called.
     */
    private void clearBanner() {
        if(handler!=null){
            handler.removeCallbacks(refreshTask);
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            if (bannerView != null) {
                if(isWindow) {
                    ViewGroup parentHolder = (ViewGroup) bannerContainer.getParent();
                    if (parentHolder != null) {
                        parentHolder.removeView(bannerContainer);
                    }
                }
                bannerView = null;
            }
        }
    }

    /**
     * Both failures report to the listener and are logged before throwing, so a caller that
     * catches the exception still sees the error callback.
     */
    private void checkPreconditions() {
        if (!ActivityUtils.isActivityAlive(activity)) {
            Exception e = new Exception("Activity is not running");
            if(listener!=null)
                listener.onError(new ADError(-1,e.getMessage()));
            RemoteLogger.error("ad", "adbannerTT.precondition", e);
            // sneakyThrow lets this checked Exception leave methods and constructors that do not
            // declare it.
            throw sneakyThrow(e);
        }

        if (bannerContainer == null) {
            Exception e = new Exception("广告位置容器不能为null");
            if(listener!=null)
                listener.onError(new ADError(-1,e.getMessage()));
            RemoteLogger.error("ad", "adbannerTT.precondition", e);
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void loadAd() {
        // Any pending cycle is cancelled; the result callbacks schedule the next one.
        if(handler!=null){
            handler.removeCallbacks(refreshTask);
        }
        // Requests exactly one ad; results arrive through NativeBannerListener.
        if(ActivityUtils.isActivityAlive(activity)) {
            waitingForAd = true;
            if(ksNative!=null){
                ksNative.loadAd(1);
            }
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
        }
    }

    @Override
    public final void removeBanner(){
        try {
            clearBanner();
        }catch(Exception e){
            RemoteLogger.error("ad","remove banner",e);
        }
    }

    @Override
    public final void setBackgroupColor(String bgColor) {
        // An empty value falls back to fully transparent. An unparsable string is kept but its
        // parse error is swallowed, both here and when each new banner is drawn.
        defaultBgColor = ActivityUtils.isEmpty(bgColor)?"#00000000":bgColor;
        if(bannerView!=null){
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            }catch (Exception e){
            }
        }
    }

    @Override
    public final void setRefresh(int refresh) {
        // The raw input is compared with the stored, already clamped value.
        if(refresh==this.refresh){
            return;
        }
        this.refresh = refresh;
        // Clamps to 30..120 seconds with 0 meaning off: 10 becomes 30, -5 becomes 30, 200 becomes
        // 120, and 0 stays 0.
        if (this.refresh < 30 && this.refresh!= 0)
            this.refresh = 30;
        if (this.refresh > 120) {
            this.refresh = 120;
        }
        // Reschedules only while a banner is shown; otherwise the new value takes effect when the
        // next ad loads.
        if(bannerView!=null){
            handler.removeCallbacks(refreshTask);
            if (this.refresh > 0)
                handler.postDelayed(refreshTask, this.refresh * 1000);
        }
    }

    @Override
    public final void setShowClose(boolean showClose) {
        this.showClose = showClose;
        if(bannerView!=null){
            try {
                // The close view exists only on AdNativeBanner, so other view types are left
                // alone; the flag still applies to the next load.
                if(bannerView instanceof AdNativeBanner){
                    ((AdNativeBanner)bannerView).closeView.setVisibility(showClose?View.VISIBLE:View.GONE);
                }
            }catch(Exception e){
                e.printStackTrace();
                RemoteLogger.error("ad","banner setShowClose:",e);
            }
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        // Also stored in autoShow, so a later successful load makes the container visible only if
        // the last call asked for that.
        this.autoShow = visible;
        if(bannerContainer!=null){
            bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setSubtitleColor(String subtitleColor) {
        // Stored so that the next AdNativeBanner gets it; the current banner is updated right away
        // when there is one.
        this.subtitleColor = subtitleColor;
        if(null != bannerView && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner)bannerView).setSubtitleColor(subtitleColor);
        }
    }

    @Override
    public final void setSubtitleFontSize(float subtitleFontSize) {
        this.subtitleFontSize = subtitleFontSize;
        if(null != bannerView && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner)bannerView).setSubtitleFontSize(subtitleFontSize);
        }
    }

    @Override
    public final void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
        if(null != bannerView && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner)bannerView).setTitleColor(titleColor);
        }
    }

    @Override
    public final void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
        if(null != bannerView && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner)bannerView).setTitleFontSize(titleFontSize);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase the cast, so the original throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Result callbacks for the loader. Every path reschedules refreshTask, either at the
     * configured interval or after a fixed 30 seconds.
     */
    final class NativeBannerListener implements FADNativeListener {

        @Override
        public void onADLoaded(List<FADNativeDataRef> nativeDataRefList) {
            // An empty or null result is not reported to the listener; it only retries after 30
            // seconds, whatever the refresh setting.
            if(null == nativeDataRefList || nativeDataRefList.size() == 0) {
                try {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 30000);
                }catch(Exception e){e.printStackTrace();}
                return;
            }
            waitingForAd = false;
            nativeData = nativeDataRefList.get(0);
            // A null first entry triggers an immediate new request instead of a timed retry.
            if(null == nativeData) {
                try {
                    handler.removeCallbacks(refreshTask);
                    ksNative.loadAd(loadCount);
                }catch(Exception e){e.printStackTrace();}
                return;
            }

            // -1 is MATCH_PARENT, so the banner fills the container's width.
            int width = -1;

            // prior to show ad
            if(null != bannerContainer)
                bannerContainer.removeAllViews();

            List<String> images = new ArrayList<>();
            // Only one image source is used: the icon first, then the single image, and only if
            // both are empty the whole image list.
            if(!ActivityUtils.isEmpty(nativeData.getIconUrl())) {
                images.add(nativeData.getIconUrl());
            }else if(!ActivityUtils.isEmpty(nativeData.getImgUrl())) {
                images.add(nativeData.getImgUrl());
            }else{
                images.addAll(nativeData.getImgList());
            }

            AdNativeBanner adNativeBanner = new AdNativeBanner(activity);
            adNativeBanner.setHeight(defaultHeight);
            adNativeBanner.setImages(images);
            adNativeBanner.setTitle(nativeData.getTitle());
            adNativeBanner.setText(nativeData.getDesc());
            adNativeBanner.setTitleFontSize(titleFontSize);
            adNativeBanner.setSubtitleFontSize(subtitleFontSize);
            adNativeBanner.setTitleColor(titleColor);
            adNativeBanner.setSubtitleColor(subtitleColor);
            adNativeBanner.closeView.setVisibility(showClose?View.VISIBLE:View.GONE);
            adNativeBanner.closeView.setOnClickListener(new CloseClickListener(adNativeBanner));
            try{
                // A missing or unknown background drawable only skips the big image; the banner is
                // still shown.
                int imgRes = ResourceFinder.getInstance(activity).getDrawableRes(defaultBgImage);
                adNativeBanner.bigImage.setScaleType(ImageView.ScaleType.FIT_XY);
                adNativeBanner.setBigImage(imgRes);
            }catch(Exception e){e.printStackTrace();}

            // The exposure is reported before the view is attached to the container.
            ksNative.exposured(nativeData);
            adNativeBanner.setOnClickListener(new BannerClickListener(nativeData));

            bannerView = adNativeBanner;

            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            }catch (Exception e){
            }

            bannerContainer.addView(adNativeBanner, new ViewGroup.LayoutParams(width, defaultHeight));

            // A pending retry from an earlier failure is replaced by the normal refresh cycle.
            handler.removeCallbacks(refreshTask);
            if(refresh > 0)
                handler.postDelayed(refreshTask, refresh* 1000);
            if(null != listener && activity != null)
                listener.onSuccess();
            if(autoShow) {
                setVisible(true);
            }
        }

        @Override
        public void onADError(FADNativeDataRef nativeDataRef, FADError error) {
            // Called for failures tied to a returned ad as well as load failures; the listener
            // hears only about the first one after loadAd.
            handler.removeCallbacks(refreshTask);
            if(null != listener) {
                if(waitingForAd) {
                    waitingForAd = false;
                    listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            }
            try {
                // Retries after 30 seconds even when refresh is 0; refreshTask then checks the
                // activity and whether the app is in the foreground.
                handler.postDelayed(refreshTask, 30000);
            }catch(Exception e){e.printStackTrace(); }
        }

        @Override
        public void onNoAD(FADError error) {
            handler.removeCallbacks(refreshTask);
            RemoteLogger.info("ad","原生自渲染onNoAD:"+error.getErrorCode()+";"+error.getErrorMsg());
            try {
                handler.postDelayed(refreshTask, 30000);
            }catch(Exception e){e.printStackTrace();}
        }
    }

    final class BannerClickListener implements View.OnClickListener {

        private FADNativeDataRef nativeData;

        /**
         * Binds the ad data at render time, so a click reports the ad this view was drawn from
         * even after nativeData moves on.
         */
        private BannerClickListener(FADNativeDataRef nativeDataRef) {
            this.nativeData = nativeDataRef;
        }

        @Override
        public void onClick(View v) {
            if(null != nativeData) {
                ksNative.clicked(nativeData);
            }
        }
    }

    final class CloseClickListener implements View.OnClickListener{
        private ViewGroup container;
        private CloseClickListener(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void onClick(View v) {
            try {
                if (null != listener)
                    listener.onClose();
                clearBanner();
            } catch (Exception e){
                RemoteLogger.error("ad","adnativecustombannerKs.closedClick", e);
                try {
                    clearBanner();
                }catch(Exception e2){e2.printStackTrace();}
            }
        }
    }


}
