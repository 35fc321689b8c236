/*
 * Wraps KSRewardVideo as a reward-video ad that builds a new video on every loadAd and retries
 * failed loads. The constructor only checks that the activity is running. loadAd resets the
 * counters, cancels any pending retry, resolves the placement id and starts loading. Errors before
 * the first success are retried through a Handler every 20 seconds until loadCount reaches 3, and
 * only then reported to the ADRewardListener. Errors after success go straight to it. showAd plays
 * a loaded ad once, within its 30-minute window.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.KSRewardVideo;
import com.ij.f.d.ad.KSRewardVideoListener;

import java.util.Date;

public final class KsRewardNativeAd extends ARewardNative {
    private KSRewardVideo rewardVideo;

    private boolean loaded;
    private long loadTime;
    /**
     * posId is filled lazily by resolvePosId and reused once non-empty.
     */
    private String posId = "", posIdCache;

    /**
     * loadCount is 1 for the first request and grows by one per retry. onError stops retrying at
     * 3, so each loadAd makes at most three load requests.
     */
    private int loadCount = 1, attempt = 1;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so retries run on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Fixed 20,000 ms pause between a failed load and its retry.
     */
    private long retryDelay = 20 * 1000L;
    private int errorCode = -1;

    // Reloads the ad after a failed load attempt.
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: the first failure at count 1 schedules a retry that raises it to 2, a
            // second failure raises it to 3, and a third failure is reported instead of retried.
            if(KsRewardNativeAd.this.activity != null) {
                if(rewardVideo != null) {
                    loadCount++;
                    RemoteLogger.info("ad", "rewardLoadCount:" + KsRewardNativeAd.this.loadCount);
                    rewardVideo.loadAd();
                } else {
                    RemoteLogger.info("ad", "no invalid posid");
                }
            } else {
                RemoteLogger.info("ad", "no invalid activiy");
            }
        }
    };

    private KsRewardNativeAd() {}

    public KsRewardNativeAd(Activity activity, String adTarget, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.target = adTarget;
        // Throws through rethrow$ after notifying the listener when the activity is not running;
        // the video itself is only created in loadAd.
        this.checkPrecondition();

        this.isReport = ADShow.isRt(activity);
    }

    private String resolvePosId(Context context){
        if(TextUtils.isEmpty(posId)){
            posId = ADShow.getInstance().getPOSID(context, 8, target, 5);
            // An empty lookup is logged and returned; the field stays empty, so the next call asks
            // ADShow again.
            if(TextUtils.isEmpty(posId)){
                RemoteLogger.error("ad", "激励视频广告ID空", new Exception("5->8-> null"));
            }
        }
        return posId;
    }

    private void checkPrecondition(){
        try {
            if(!ActivityUtils.isActivityRunning(activity)) {
                if(listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception error = new Exception("Activity is not running");
                RemoteLogger.error("ad", "adrewardnative.precondition", error);
                throw error;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public Date getExpireTimestamp() {
        // Null until a load succeeds; otherwise loadTime plus 1,800,000 ms.
        if(!loaded)  return null;
        return new Date(loadTime + 30 * 60 * 1000);
    }

    @Override
    public void loadAd() {
        if(!ActivityUtils.isActivityRunning(activity)) {
            if(listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // State is reset and any pending retry removed before rewardVideo is replaced, so a retry
        // queued by an earlier cycle cannot reload the new video or advance its count.
        loaded = false;
        loadCount = 1;
        attempt = 1;
        this.handler.removeCallbacks(retryRunnable);
        String posId = resolvePosId(activity);
        rewardVideo = new KSRewardVideo(activity, ADShow.getInstance().getAppId(activity, 8, target, 5), posId, new KsNativeRewardListener());
        rewardVideo.loadAd();
    }

    @Override
    public boolean showAd() {
        if(!ActivityUtils.isActivityRunning(activity)) {
            Exception error = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adrewardnative.show", error);
            return false;
        }

        // loaded is tested before getExpireTimestamp, which returns null when nothing is loaded;
        // the one-second margin stops a show at the very end of the window.
        if(rewardVideo != null && loaded && !rewardVideo.hasShown() &&  System.currentTimeMillis() < (getExpireTimestamp().getTime()-1000L)){
            rewardVideo.showAd();
            return true;
        }
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    final class KsNativeRewardListener implements KSRewardVideoListener {

        @Override
        public final void onVideoComplete() {
            RemoteLogger.debug("ad", "激励广告播放完成");
        }

        @Override
        public final void onReward() {
            RemoteLogger.info("ad", "激励广告激励发放");
            // Only the video is checked here, not the activity.
            if(rewardVideo == null )  return;
            if(KsRewardNativeAd.this.listener != null){
                KsRewardNativeAd.this.listener.onReward();
            }
        }

        @Override
        public final void onADShow() {
            RemoteLogger.debug("ad", "激励广告显示");
        }

        @Override
        public final void onADClose() {
            if(rewardVideo == null )  return;
            if(KsRewardNativeAd.this.listener != null){
                KsRewardNativeAd.this.listener.onClose();
            }
        }

        @Override
        public final void onVideoCached() {

        }

        @Override
        public final void onError(FADError error) {
            // After a successful load, errors are logged and passed to the listener without any
            // retry.
            if(loaded){
                RemoteLogger.error("ad", "adrewardnative.onADError", (error == null) ? new Exception("曝光错误") : new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                if(KsRewardNativeAd.this.listener != null){
                    KsRewardNativeAd.this.listener.onError((error == null) ? new ADError(errorCode, "曝光错误")
                            : new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            }else{
                // Below the limit an error only schedules a retry. Removing callbacks first keeps
                // at most one retry pending.
                if(loadCount<3) {
                    KsRewardNativeAd.this.handler.removeCallbacks(KsRewardNativeAd.this.retryRunnable);
                    KsRewardNativeAd.this.handler.postDelayed(KsRewardNativeAd.this.retryRunnable, KsRewardNativeAd.this.retryDelay);
                } else {
                    // At the limit any queued retry is cancelled and the last error is passed to
                    // the listener.
                    RemoteLogger.error("ad", "adrewardnative.onADError", new Exception(((error == null) ? "null" : error.getErrorCode() + "," + error.getErrorMsg()) + " ->"));
                    KsRewardNativeAd.this.handler.removeCallbacks(KsRewardNativeAd.this.retryRunnable);
                    if(KsRewardNativeAd.this.listener != null){
                        KsRewardNativeAd.this.listener.onError((error == null) ? new ADError(errorCode, "null") : new ADError(error.getErrorCode(), error.getErrorMsg()));
                    }
                }
            }
        }

        @Override
        public final void onADClick() {

        }

        @Override
        public final void onADExpose() {
            RemoteLogger.debug("ad", "激励广告曝光");
        }

        @Override
        public final void onADLoad() {
            // Success cancels any queued retry. loadCount is left as is until the next loadAd
            // resets it.
            loaded = true;
            loadTime = System.currentTimeMillis();
            handler.removeCallbacks(retryRunnable);
            if(KsRewardNativeAd.this.listener != null){
                KsRewardNativeAd.this.listener.onSuccess();
            }
        }
    }
}
