/*
 * Loads and shows a rewarded video through the peldenex SDK and passes its events on to an
 * ADRewardListener. The constructor checks that the activity is running and creates the SDK
 * loader. When autoShow is set it starts a request at once; otherwise a caller starts it with
 * loadAd. requestAd hands a RewardVideoListener to the SDK, and its load callback stores the ad,
 * attaches interaction and download listeners and sets loaded, which loadAd and showAd read and
 * then clear after showing. A loaded ad counts as valid for 30 minutes from loadTime, minus a
 * one-second margin.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTRewardVideoAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;

import java.util.Date;

public final class RewardVideoAd extends AReward {
	/** 广告ID */
    private String posId = "";
    /** 广告可加载的数量 */
    private int adCount = 1;
    /** 广告是否在下载中 */
    private boolean downloading = false;

    /**
     * Created once in the constructor from the application context; loadAd reports an error
     * instead of requesting when it is null.
     */
    private TTAdNative adNative;
    /** 是否已获取到广告 */
    private boolean loaded;
    /** 是否已经缓存到广告 */
    private boolean cached;
    /** 加载成功的时间 */
    private long loadTime;
	/** 广告实例*/
    private TTRewardVideoAd rewardVideoAd;

    private RewardVideoAd() {}

    public RewardVideoAd(Activity activity, boolean autoShow, String target, ADRewardListener adEventCallback) {

    	this.activity = activity;
        this.listener = adEventCallback;
        this.autoShow = autoShow;
        this.target = target;

        // Runs before the SDK loader is created, so a stopped activity throws out of the
        // constructor before any loader exists.
        checkPrecondition();
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        if (this.autoShow) {
            requestAd();
        }
    }

    /**
     * 解析广告id
     * @param context
     * @return
     */
    private String resolvePosId(Context context) {
        // Only queries ADShow while posId is empty, so a found id is reused for the life of this
        // object and an empty result is logged and retried on the next call.
        if (TextUtils.isEmpty(this.posId)) {
            this.posId = ADShow.getInstance().getPOSID(context, 8, this.target, 2);
            if (TextUtils.isEmpty(this.posId)) {
                RemoteLogger.error("ad", "激励视频广告ID空", new Exception("2->8-> null"));
            }
        }
        return this.posId;
    }

    /**
     * 请求广告操作
     */
    private void requestAd() {
    	// Both flags are cleared before the request, so showAd returns false for the previous ad
    	// while the new one is loading.
    	this.loaded = false;
    	this.cached = false;

        //创建广告请求参数AdSlot
        AdSlot.Builder builder = new AdSlot.Builder()
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("");//用户id
        // Without an activity the slot is built with no code id and no image size.
        if (this.activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 1080x1920 is kept when the orientation is neither landscape nor portrait, for
            // example undefined.
            int width = 1080;
            int height = 1920;
            int orientation = this.activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the display height becomes the width and the display width becomes
                // the height; a 2340x1080 reading gives width 1080 and height 2340.
                width = dm.heightPixels;
                height = dm.widthPixels;
                builder.setOrientation(2);
            }
            else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = dm.widthPixels;
                height = dm.heightPixels;
                builder.setOrientation(1);
            }
            builder.setCodeId(resolvePosId(this.activity))
                    .setImageAcceptedSize(width, height);
        }
        // The result arrives asynchronously through a new RewardVideoListener made for each
        // request.
        adNative.loadRewardVideoAd(builder.build(), new RewardVideoAd.RewardVideoListener());
    }

    /**
     * adslot
     */
    private AdSlot buildAdSlot() {
    	// Builds the same slot as requestAd, with the same orientation and size rules, and returns
    	// it instead of starting a load.
    	AdSlot.Builder builder = new AdSlot.Builder()
        	    .setSupportDeepLink(true)
        	    .setAdCount(adCount)
        	    .setRewardName("金币") //奖励的名称
        	    .setRewardAmount(3)  //奖励的数量
        	    .setUserID("");//用户id

        if (this.activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = 1080;
            int height = 1920;
            int orientation = this.activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = dm.heightPixels;
                height = dm.widthPixels;
                builder.setOrientation(2);
            }
            else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = dm.widthPixels;
                height = dm.heightPixels;
                builder.setOrientation(1);
            }
        	builder.setCodeId(resolvePosId(this.activity))
            	    .setImageAcceptedSize(width, height);
        }

        return builder.build();
    }

    /**
     * 前置条件
     */
    private void checkPrecondition() {
        // The listener is notified before the throw, so a caller sees onError even though
        // construction then fails.
        if (!ActivityUtils.isActivityRunning(this.activity)) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception e = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adrewardTT.precondition", e);
            throw sneakyThrow(e);
        }
        // An empty id is logged and reported to the listener but does not throw, so the
        // constructor goes on to create the SDK loader.
        String posId = resolvePosId(this.activity);
        if (posId == null || posId.length() == 0) {
            RemoteLogger.info("ad", "激励广告ID空");
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "激励广告ID空"));
            }
        }
    }

    /** 不声明地抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the inferred type parameter lets a checked Exception leave without a throws
        // clause; the method never returns normally, and its RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    @Override
    public final Date getExpireTimestamp() {
		// Null when no usable ad is loaded; otherwise loadTime plus 1,800,000 ms, so a load at
		// 1,000,000 expires at 2,800,000.
		if (this.rewardVideoAd == null || !this.loaded) return null;
		return new Date(this.loadTime + 30 * 60 * 1000);
    }
    @Override
    public final void loadAd()
    {
        // Reached only if the loader was never created.
        if (this.adNative == null) {
            if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
        }
        else {//当用户已经加载了激励视频时再次调用加载时，是否重新加载：强制加载或者加载
            if (ActivityUtils.isActivityRunning(this.activity)) {
                if (this.loaded && this.rewardVideoAd != null) {
                    //激励视频加载成功后，缓存默认为30分钟，可以从上次缓存的时间开始计算，
                    //如果超过了默认的缓存时间，则再次加载
                    long currentTs = System.currentTimeMillis();
                    // Reuses the stored ad while it is more than one second from expiry; with
                    // autoShow off this branch does nothing and fires no callback.
                    if (currentTs < getExpireTimestamp().getTime() - 1000) {
                        if (this.autoShow) {
                            this.rewardVideoAd.showRewardVideoAd(this.activity);
                            // Clearing loaded after showing stops a later call from showing the
                            // same ad again.
                            this.loaded = false;
                        }
                    }
                    else {
                        // An expired ad is replaced by a fresh request.
                        requestAd();
                    }
                }
                else {
                    requestAd();
                }
            }
            else if (this.listener != null) {
                this.listener.onError(new ADError(-1, "Activity is not running"));
            }
        }
    }
    @Override
    public final void loadAd(boolean autoShow) {
        // Stored on the object so that the asynchronous load callback also uses it when deciding
        // whether to show.
        this.autoShow = autoShow;
        loadAd();
    }
    @Override
    public final boolean showAd() {
    	if (!ActivityUtils.isActivityRunning(this.activity)) {
            RemoteLogger.error("ad", "adrewardTT.show", new Exception("Activity is not running"));
            return false;
    	}
    	boolean res = false;
    	// Returns true only when an unexpired ad was handed to the SDK; a second call returns
    	// false until another load completes.
    	if (this.rewardVideoAd != null && this.loaded) {
    		long currentTs = System.currentTimeMillis();
    		if (currentTs < getExpireTimestamp().getTime() - 1000) {
        		this.rewardVideoAd.showRewardVideoAd(this.activity);
        		this.loaded = false;
        		res = true;
    		}
    	}
    	return res;
    }

    /*广告交互事件的监听事件*/
    final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {
        @Override
        public final void onError(int code, String message) {
            // Load errors are logged, then passed to the listener with the SDK's own code and
            // message, but only while an activity is set.
            RemoteLogger.error("ad", "adrewardTT.onADError", new Exception(code + "," + message));
            if (RewardVideoAd.this.activity != null) {
                if (RewardVideoAd.this.listener != null) {
                    RewardVideoAd.this.listener.onError(new ADError(code, message));
                }
            }
        }
        @Override
        public final void onRewardVideoCached() {
        	// Set when the SDK reports the video cached; requestAd clears it again.
        	RewardVideoAd.this.cached = true;
        }
        @Override
        public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        	// The load time is taken before the listeners are attached, so expiry counts from this
        	// callback.
        	RewardVideoAd.this.loadTime = System.currentTimeMillis();
        	RewardVideoAd.this.rewardVideoAd = ad;

        	//设置广告的交互监听回调
        	RewardVideoAd.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
        	    @Override
        	    public final void onAdShow() {
        	    	RemoteLogger.debug("ad", "激励广告显示");
        	    }
        	    @Override
        	    public final void onAdVideoBarClick() {
                    // Shows the wait toast only while a download is active and the interaction
                    // type is 4; other clicks do nothing here.
                    if (RewardVideoAd.this.rewardVideoAd != null
                    && RewardVideoAd.this.rewardVideoAd.getInteractionType() == 4
                    && RewardVideoAd.this.downloading) { //下载中消息阻止
                        ActivityUtils.showToast(RewardVideoAd.this.activity, "正在努力下载，请稍候");
                    }
        	    }
        	    @Override
        	    public final void onAdClose() {
        	        if (RewardVideoAd.this.activity != null) {
        	        	if (RewardVideoAd.this.listener != null) {
        	            	RewardVideoAd.this.listener.onClose();
        	        	}
        	        }
        	    }
        	    @Override
        	    public final void onVideoComplete() {
        	    	RemoteLogger.debug("ad", "激励广告播放完成");
        	    }
        	    @Override
        	    public final void onVideoError() {
        	        RemoteLogger.error("ad", "adrewardTT.onADError", new Exception("播放失败"));
        	        if (RewardVideoAd.this.activity != null) {
                    	if (RewardVideoAd.this.listener != null) {
                        	RewardVideoAd.this.listener.onError(new ADError(-1, "播放失败"));
                    	}
        	        }
        	    }
        	    @Override
        	    public final void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        	    	RemoteLogger.info("ad", "激励广告激励发放");
        	        if (RewardVideoAd.this.activity != null) {
                    	// The amount and name from the SDK are ignored; the listener gets onReward
                    	// only when verification passed.
                    	if (rewardVerify && RewardVideoAd.this.listener != null) {
	                        RewardVideoAd.this.listener.onReward();
                    	}
        	        }
        	    }
        	    @Override
        	    public final void onSkippedVideo() {
        	    	RemoteLogger.debug("ad", "激励广告跳过");
        	    }
        	});
        	//设置下载监听
            RewardVideoAd.this.rewardVideoAd.setDownloadListener(new DownloadListener());
            // loaded is set before the auto-show so that the show below can clear it again.
            RewardVideoAd.this.loaded = true;
            if (RewardVideoAd.this.autoShow) {
                if (RewardVideoAd.this.rewardVideoAd != null 
                && RewardVideoAd.this.activity != null) {
                    RewardVideoAd.this.rewardVideoAd.showRewardVideoAd(RewardVideoAd.this.activity);
                    RewardVideoAd.this.loaded = false;
                }
            }
            //这里可以完成自定义逻辑
	    	if (RewardVideoAd.this.listener != null) {
	    	    // onSuccess fires after any auto-show attempt, whether or not the ad was shown.
	    	    RewardVideoAd.this.listener.onSuccess();
	    	}
        }
    }

    /** 下载监听 */
    final class DownloadListener implements TTAppDownloadListener {
        @Override
        public final void onIdle() {
        	// Clears the flag without a toast.
        	RewardVideoAd.this.downloading = false;
        }
        @Override
        public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // The toast appears only on the change from not downloading to downloading, so
            // repeated progress callbacks show it once.
            if (!RewardVideoAd.this.downloading) {
            	RewardVideoAd.this.downloading = true;
                ActivityUtils.showToast(RewardVideoAd.this.activity, "下载中...");
            }
        }
        @Override
        public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtils.showToast(RewardVideoAd.this.activity, "下载暂停");
            // Pause, failure and finish all clear the flag, so the next active download shows its
            // toast again and bar clicks stop showing the wait message.
            RewardVideoAd.this.downloading = false;
        }
        @Override
        public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            ActivityUtils.showToast(RewardVideoAd.this.activity, "下载失败");
            RewardVideoAd.this.downloading = false;
        }
        @Override
        public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
            ActivityUtils.showToast(RewardVideoAd.this.activity, "下载完成");
            RewardVideoAd.this.downloading = false;
        }
        /**
         * Installation needs no state change here.
         */
        @Override
        public final void onInstalled(String fileName, String appName) { }
    }
}
