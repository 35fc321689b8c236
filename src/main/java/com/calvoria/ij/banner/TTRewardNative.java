/*
 * Loads and shows a video ad through the TTAdNative SDK for the activity, listener and target held
 * in base-class fields, preferring a rewarded video and falling back to a full-screen video.
 * loadAd picks the mode from whether a reward slot id is configured, builds an AdSlot sized from
 * the activity's display, and hands a load listener to the SDK. Failed loads are retried on a
 * Handler after 20 seconds, up to three attempts per mode, and exhausted reward attempts switch to
 * full-screen when a native slot id exists. Load listeners store the ad, set adLoaded and stamp
 * the load time, which showAd and getExpireTimestamp later read. Interaction and download
 * listeners forward close, reward and error events to the ADRewardListener and toggle the shared
 * downloading flag.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTFullScreenVideoAd;
import com.peldenex.sdk.abfcore.TTRewardVideoAd;
import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;

import java.util.Date;

import lombok.SneakyThrows;

/**
 * The Handler field is created with the no-argument constructor, so an instance must be built on a
 * thread with a Looper, and retries run on that thread.
 */
public final class TTRewardNative extends ARewardNative
{
    private static final String TAG = "ad";

    /**
     * Stamped by whichever load listener succeeds; getExpireTimestamp adds 30 minutes to it.
     */
    private long loadTimeMillis;
    /**
     * Cached slot ids. An empty value means either not fetched yet or none configured, so the
     * lookup repeats on each call until it yields text.
     */
    private String rewardPosId = "", nativePosId = "";
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private boolean adLoaded;
    /**
     * Attempt counters per mode. loadAd and the fallback reset them to 1, retryTask increments one
     * before each reload, and the error handlers stop retrying once it reaches 3.
     */
    private int rewardLoadCount = 1, nativeLoadCount = 1;
    private Handler handler = new Handler();
    private long retryDelayMillis = 20 * 1000L;
    /**
     * True while the current request is for a full-screen video; decides which slot id, listener
     * and sizing retryTask and buildAdSlot use.
     */
    private boolean nativeMode = false;
    /**
     * The -1 default matches neither 1 nor 0 in buildAdSlot, so the screen-based size stands until
     * a slot config supplies a direction.
     */
    private int adCount = 1, orientation = -1;
    /**
     * Shared by both ad paths: written only by TTDownloadListener and read by the click handlers.
     */
    private boolean downloading = false;

    /**
     * Re-issues the load for the current mode after the delay. checkActivity throws when the
     * activity has stopped; the catch turns that into a log line after the listener has already
     * received its error.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run()
        {
            try {
                checkActivity();
                // A missing slot id ends retrying and reports to the listener instead of sending a
                // request with an empty code id.
                if (ActivityUtils.isEmpty(nativeMode ? getNativePosId(activity) : getRewardPosId(activity))) {
                    RemoteLogger.info(TAG, "no invalid posid");
                    if (listener != null) {
                        listener.onError(new ADError(-1, "no invalid posid"));
                    }
                    return;
                }
                if (nativeMode) {
                    // The counter is incremented before the request, so onError sees the number of
                    // this attempt. For example, the second retry runs with 3 and is the last.
                    nativeLoadCount++;
                    RemoteLogger.info(TAG, "nativeLoadCount:" + nativeLoadCount);
                    adNative.loadFullScreenVideoAd(buildAdSlot(), new FullScreenLoadListener());
                } else {
                    rewardLoadCount++;
                    RemoteLogger.info(TAG, "rewardLoadCount:" + rewardLoadCount);
                    adNative.loadRewardVideoAd(buildAdSlot(), new RewardLoadListener());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoteLogger.info(TAG, "no invalid activiy");
            }
        }
    };

    private TTRewardNative()
    {
    }

    /**
     * If the activity is not running, checkActivity notifies the listener and throws out of the
     * constructor before adNative is created. The SDK object is created from the application
     * context.
     */
    public TTRewardNative(Activity act, String target, ADRewardListener listener)
    {
        this.activity = act;
        this.listener = listener;
        this.target = target;

        checkActivity();
        adNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
    }

    /**
     * Builds the request for the current mode: code id, orientation and accepted image size. With
     * no activity, the slot carries only the deep-link flag and the ad count.
     */
    private AdSlot buildAdSlot()
    {
        AdSlot.Builder builder = new AdSlot.Builder()
                // 是否支持DeepLink
                .setSupportDeepLink(true)
                // 设置广告请求数量
                .setAdCount(adCount);
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 当前的Activity是横屏显示的还是竖屏显示的
            int screenOri = activity.getResources().getConfiguration().orientation;
            int device_width, device_height;
            // Landscape swaps the metrics. A 2400x1080 landscape display requests width 1080 and
            // height 2400 with orientation 2, while portrait keeps the metrics with orientation 1.
            if (screenOri == Configuration.ORIENTATION_LANDSCAPE) {
                device_width = metrics.heightPixels;
                device_height = metrics.widthPixels;
                builder.setOrientation(2);
            } else if (screenOri == Configuration.ORIENTATION_PORTRAIT) {
                device_width = metrics.widthPixels;
                device_height = metrics.heightPixels;
                builder.setOrientation(1);
            } else {
                device_width = 1080;
                device_height = 1920;
            }
            String codeId = getRewardPosId(activity);
            if (nativeMode) {
                // getNativePosId runs before the orientation checks, and its first successful
                // lookup also loads orientation, so the override below already sees the slot's
                // direction.
                codeId = getNativePosId(activity);
                // 按广告位配置的方向覆盖方向与尺寸
                if (orientation == 1) {
                    builder.setOrientation(1);
                    device_width = 1080;
                    device_height = 1920;
                } else if (orientation == 0) {
                    builder.setOrientation(2);
                    device_width = 1920;
                    device_height = 1080;
                }
            } else {
                // 用户id
                builder.setUserID("");
            }
            // 广告位ID
            builder.setCodeId(codeId)
                    // 期望的广告尺寸
                    .setImageAcceptedSize(device_width, device_height);
        }
        return builder.build();
    }

    /**
     * Fetches the reward slot id for target on first use and caches it. An empty result is logged
     * as an error and fetched again on the next call.
     */
    private String getRewardPosId(Context context)
    {
        if (TextUtils.isEmpty(rewardPosId)) {
            rewardPosId = ADShow.getInstance().getPOSID(context, 8, target, 2);
            if (TextUtils.isEmpty(rewardPosId)) {
                RemoteLogger.error(TAG, "激励视频广告ID空", new Exception("2->8-> null"));
            }
        }
        return rewardPosId;
    }

    /**
     * Works like getRewardPosId, except that a non-empty id also reads the slot config and copies
     * its direction into orientation. A null config leaves orientation unchanged.
     */
    private String getNativePosId(Context context)
    {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = ADShow.getInstance().getPOSID(context, 4, target, 2);
            if (TextUtils.isEmpty(nativePosId)) {
                RemoteLogger.info(TAG, "原生视频广告（自渲染）ID空 2->4-> null");
            } else {
                AdConfig slot = ADShow.getInstance().getSlot(context, 10, target, 2);
                if (slot != null) {
                    orientation = slot.direction;
                }
            }
        }
        return nativePosId;
    }

    @SneakyThrows
    private void checkActivity()
    {
        if (!ActivityUtils.isRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception ex = new Exception("Activity is not running");
            RemoteLogger.error(TAG, "adrewardnativeTT.precondition", ex);
            throw ex;
        }
    }

    @Override
    public Date getExpireTimestamp()
    {
        // Valid for 30 minutes after the load, that is 1000*60*30 = 1,800,000 ms. Returns null
        // when nothing is loaded, so callers check adLoaded first, as showAd does.
        if (adLoaded) {
            long expireTime = loadTimeMillis + 1000 * 60 * 30;
            return new Date(expireTime);
        }
        return null;
    }

    @Override
    public void loadAd()
    {
        // Unlike checkActivity, this reports the problem and returns without throwing.
        if (!ActivityUtils.isRunning(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // Resets state for a fresh cycle and cancels any pending retry, so a retry from an earlier
        // cycle cannot send a second request.
        adLoaded = false;
        rewardLoadCount = 1;
        nativeLoadCount = 1;
        handler.removeCallbacks(retryTask);
        // A configured reward id chooses the reward path; without one, the full-screen path is
        // used directly. In both cases the other mode's stale ad is dropped.
        if (ActivityUtils.isEmpty(getRewardPosId(activity))) {
            rewardVideoAd = null;
            nativeMode = true;
            adNative.loadFullScreenVideoAd(buildAdSlot(), new FullScreenLoadListener());
        } else {
            fullScreenVideoAd = null;
            nativeMode = false;
            adNative.loadRewardVideoAd(buildAdSlot(), new RewardLoadListener());
        }
    }

    @Override
    public boolean showAd()
    {
        if (!ActivityUtils.isRunning(activity)) {
            RemoteLogger.error(TAG, "adrewardnativeTT.show", new Exception("Activity is not running"));
            return false;
        }
        // Each ad is shown at most once. Clearing adLoaded after showing makes a second call
        // return false until the next successful load.
        if (adLoaded) {
            if (rewardVideoAd != null) {
                // The reward ad needs at least one second of validity left. Loaded at time t, it
                // shows only before t + 1,799,000 ms; after that, showAd returns false while
                // adLoaded stays true.
                if (System.currentTimeMillis() < getExpireTimestamp().getTime() - 1000) {
                    rewardVideoAd.showRewardVideoAd(activity);
                    adLoaded = false;
                    return true;
                }
            } else if (fullScreenVideoAd != null) {
                fullScreenVideoAd.showFullScreenVideoAd(activity);
                adLoaded = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Handles full-screen load results both for the direct path and for the fallback from rewarded
     * video.
     */
    final class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener
    {
        @Override
        public void onError(int code, String message)
        {
            handler.removeCallbacks(retryTask);
            // Gives up on the third failure: with counts 1, 2 and 3, the first two failures
            // schedule retryTask and the third reports. Code 20001 changes only the logged action
            // name; both branches send the same ADError.
            if (nativeLoadCount >= 3) {
                Exception e;
                String action;
                if (code == 20001) {
                    action = "adrewardnativeTT.onNoAD";
                    e = new Exception(code + "," + message);
                } else {
                    action = "adrewardnativeTT.onADError";
                    e = new Exception(code + "," + message);
                }
                RemoteLogger.error(TAG, action, e);
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                handler.postDelayed(retryTask, retryDelayMillis);
            }
        }

        @Override
        public void onFullScreenVideoCached()
        {
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fs)
        {
            fullScreenVideoAd = fs;
            adLoaded = true;
            handler.removeCallbacks(retryTask);
            // Starts the 30-minute window read by getExpireTimestamp and showAd.
            loadTimeMillis = System.currentTimeMillis();
            if (listener != null && activity != null) {
                listener.onSuccess();
            }
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener()
            {
                @Override
                public final void onAdShow()
                {
                }

                @Override
                public final void onAdClose()
                {
                    if (activity != null && listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public final void onAdVideoBarClick()
                {
                    RemoteLogger.info(TAG, "广告点击");
                    // The toast appears only while downloading is true. This path attaches no
                    // download listener, so the flag reflects what the reward path's listener last
                    // set.
                    if (fullScreenVideoAd != null
                            && fullScreenVideoAd.getInteractionType() == 4) {
                        if (downloading) {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                // On this path both skipping and completing grant the reward, so onReward follows
                // either event.
                @Override
                public final void onSkippedVideo()
                {
                    RemoteLogger.info(TAG, "视频广告激励发放");
                    if (activity != null && listener != null) {
                        listener.onReward();
                    }
                }

                @Override
                public final void onVideoComplete()
                {
                    RemoteLogger.info(TAG, "视频广告激励发放");
                    if (activity != null && listener != null) {
                        listener.onReward();
                    }
                }
            });
        }
    }

    /**
     * Handles rewarded-video load results and decides between retrying, falling back to
     * full-screen, or reporting.
     */
    final class RewardLoadListener implements TTAdNative.RewardVideoAdListener
    {
        @Override
        public void onError(int code, String message)
        {
            // An error that arrives while an ad is already loaded is reported at once, without
            // retry or fallback.
            if (adLoaded) {
                RemoteLogger.error(TAG, "adrewardnativeTT.onADError", new Exception(code + "," + message));
                if (listener != null) {
                    listener.onError(new ADError(code, message));
                }
            } else {
                // Retries while fewer than three attempts have run. Removing the pending task
                // first keeps at most one retry queued.
                if (rewardLoadCount < 3) {
                    RemoteLogger.warn(TAG, "adrewardnativeTT.onADError:" + code + "," + message);
                    handler.removeCallbacks(retryTask);
                    handler.postDelayed(retryTask, retryDelayMillis);
                } else {
                    RemoteLogger.error(TAG, "adrewardnativeTT.onADError", new Exception(code + "," + message + " ->"));
                    handler.removeCallbacks(retryTask);
                    // 激励视频重试用尽后改用全屏视频
                    if (!TextUtils.isEmpty(getNativePosId(activity))) {
                        rewardVideoAd = null;
                        nativeMode = true;
                        nativeLoadCount = 1;
                        adNative.loadFullScreenVideoAd(buildAdSlot(), new FullScreenLoadListener());
                    } else if (listener != null) {
                        listener.onError(new ADError(code, message));
                    }
                }
            }
        }

        @Override
        public void onRewardVideoCached()
        {
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad)
        {
            // Drops any full-screen ad so that showAd works only with this reward ad.
            fullScreenVideoAd = null;
            rewardVideoAd = ad;

            handler.removeCallbacks(retryTask);
            loadTimeMillis = System.currentTimeMillis();
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
            {

                @Override
                public void onAdShow()
                {
                    RemoteLogger.warn(TAG, "激励广告显示");
                }

                @Override
                public void onAdVideoBarClick()
                {
                    if (rewardVideoAd != null
                            && rewardVideoAd.getInteractionType() == 4) {
                        if (downloading) {
                            ActivityUtils.showToast(activity, "正在努力下载，请稍候");
                        }
                    }
                }

                @Override
                public void onAdClose()
                {
                    if (activity != null && listener != null) {
                        listener.onClose();
                    }
                }

                @Override
                public void onVideoComplete()
                {
                    RemoteLogger.warn(TAG, "激励广告播放完成");
                }

                @Override
                public void onVideoError()
                {
                    RemoteLogger.error(TAG, "adrewardTT.onADError", new Exception("播放失败"));
                    if (activity != null && listener != null) {
                        listener.onError(new ADError(-1, "播放失败"));
                    }
                }

                // The reward fires only when rewardVerify is true; the amount and name are not
                // used.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName)
                {
                    RemoteLogger.info(TAG, "激励广告激励发放");
                    if (rewardVerify && activity != null && listener != null) {
                        listener.onReward();
                    }
                }

                @Override
                public void onSkippedVideo()
                {
                    RemoteLogger.warn(TAG, "激励广告跳过");
                }

            });

            // downloading is reset for each loaded ad before the download listener is attached.
            // adLoaded and onSuccess come last, after both listeners are in place.
            downloading = false;
            rewardVideoAd.setDownloadListener(new TTDownloadListener());
            adLoaded = true;
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Tracks download state in downloading. The first active callback shows a toast and sets the
     * flag; idle, finished, failed and paused clear it, and installed changes nothing.
     */
    final class TTDownloadListener implements TTAppDownloadListener
    {
        @Override
        public void onIdle()
        {
            downloading = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
        {
            // Active callbacks repeat during a download, so the flag limits the toast to one per
            // download.
            if (!downloading) {
                downloading = true;
                ActivityUtils.showToast(activity, "下载中...");
            }
        }

        // 下载完成
        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName)
        {
            ActivityUtils.showToast(activity, "下载完成");
            downloading = false;
        }

        // 下载失败
        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
        {
            ActivityUtils.showToast(activity, "下载失败");
            downloading = false;
        }

        // 安装完成
        @Override
        public void onInstalled(String fileName, String appName)
        {
        }

        // 下载暂停
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
        {
            ActivityUtils.showToast(activity, "下载暂停");
            downloading = false;
        }
    }
}
