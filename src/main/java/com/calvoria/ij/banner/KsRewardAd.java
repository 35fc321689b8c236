/*
 * Wraps a KSRewardVideo as a reward-video ad. The constructor checks the activity, resolves the
 * placement id once, builds the video with an inner listener and, with auto-show on, starts
 * loading at once. The listener records success and load time, and getExpireTimestamp turns that
 * time into a 30-minute validity window. loadAd and showAd check that window and hasShown to
 * decide whether to reuse, show or reload the ad. Reward, close, success and error events are
 * passed to the caller's ADRewardListener.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.KSRewardVideo;
import com.ij.f.d.ad.KSRewardVideoListener;

import java.util.Date;

public final class KsRewardAd extends AReward {
    private KSRewardVideo rewardVideo;
    /**
     * Set only by onADLoad and never cleared in this class, so after the first success it stays
     * true and freshness is judged by loadTime alone.
     */
    private boolean loaded;
    private boolean cached;
    /**
     * Wall-clock millis of the latest onADLoad; the expiry window is measured from here.
     */
    private long loadTime;
    /**
     * Starts empty so the first resolvePosId queries ADShow; a non-empty result is reused from
     * then on.
     */
    private String posId = "";

    private KsRewardAd() {}

    public KsRewardAd(Activity activity, boolean isAutoShow, String adTarget, ADRewardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.autoShow = isAutoShow;
        this.target = adTarget;

        // Runs before the video is built: if the activity is not running it reports onError and
        // then throws, so no KSRewardVideo is created.
        this.checkPrecondition();
        this.isReport = ADShow.isRt(activity);
        // Returns the id cached by checkPrecondition, so ADShow is not queried again when the
        // first lookup succeeded.
        String posId = resolvePosId(activity);
        rewardVideo = new KSRewardVideo(activity, ADShow.getInstance().getAppId(activity, 8, adTarget, 5), posId, new KsRewardListener());
        loaded = false;
        cached = false;
        // With auto-show off, nothing loads until loadAd is called.
        if(this.autoShow){
            rewardVideo.loadAd();
        }
    }

    private String resolvePosId(Context context){
        // An empty result is logged and returned as is; the field stays empty, so the next call
        // queries again.
        if(TextUtils.isEmpty(posId)){
            posId = ADShow.getInstance().getPOSID(context, 8, target, 5);
            if(TextUtils.isEmpty(posId)){
                RemoteLogger.error("ad", "激励视频广告ID空", new Exception("5->8-> null"));
            }
        }
        return posId;
    }

    private void checkPrecondition(){
        try {
            // Both failures notify the listener first, but only an inactive activity aborts
            // construction. Its checked Exception escapes through rethrow$, so no throws clause is
            // needed, while an empty placement id only reports an error.
            if(!ActivityUtils.isActivityRunning(activity)) {
                if(listener != null) {
                    listener.onError(new ADError(-1, "Activity is not running"));
                }
                Exception error = new Exception("Activity is not running");
                RemoteLogger.error("ad", "adrewardKS.precondition", error);
                throw error;
            }
            String posId = resolvePosId(activity);
            if (posId == null || posId.length() == 0) {
                RemoteLogger.info("ad", "激励广告ID空");
                if(listener != null) {
                    listener.onError(new ADError(-1, "激励广告ID空"));
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public Date getExpireTimestamp() {
        // Returns null before the first load. Example: loadTime 1,000,000 gives an expiry of
        // 2,800,000 ms (1,000,000 + 1,800,000).
        if(rewardVideo == null || !loaded)  return null;
        return new Date(loadTime + 30 * 60 * 1000);
    }

    @Override
    public void loadAd() {
        if(rewardVideo == null || !ActivityUtils.isActivityRunning(activity)) {
            if(listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        // A loaded ad is reused while more than one second remains before expiry and it has not
        // been shown; otherwise the same video reloads. With auto-show off, a reusable ad is left
        // as is and no new onSuccess arrives.
        if(loaded){
            // Example: loaded at 0 ms, the reuse branch holds until just before 1,799,000 ms.
            // After that, or after a show, a new load is requested.
            if(System.currentTimeMillis() < (getExpireTimestamp().getTime()-1000L) && !rewardVideo.hasShown()){
                if(this.autoShow) {
                    rewardVideo.showAd();
                }
            }else{
                rewardVideo.loadAd();
            }
        }else{
            rewardVideo.loadAd();
        }
    }

    @Override
    public void loadAd(boolean isAutoShow) {
        // The flag is stored before the checks, so it also decides whether onADLoad shows the ad
        // for the load this call starts.
        this.autoShow = isAutoShow;
        if(rewardVideo == null || !ActivityUtils.isActivityRunning(activity)) {
            if(listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            return;
        }
        if(loaded){
            if(System.currentTimeMillis() < (getExpireTimestamp().getTime()-1000L) && !rewardVideo.hasShown()){
                if(this.autoShow) {
                    rewardVideo.showAd();
                }
            }else{
                rewardVideo.loadAd();
            }
        }else{
            rewardVideo.loadAd();
        }
    }

    @Override
    public boolean showAd() {
        if(!ActivityUtils.isActivityRunning(activity)) {
            Exception error = new Exception("Activity is not running");
            RemoteLogger.error("ad", "adrewardKS.show", error);
            return false;
        }
        // loaded is checked before getExpireTimestamp, which returns null when nothing is loaded,
        // so the order of these conditions must stay.
        if(rewardVideo != null && loaded && !rewardVideo.hasShown() &&  System.currentTimeMillis() < (getExpireTimestamp().getTime()-1000L)){
            rewardVideo.showAd();
            return true;
        }
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    final class KsRewardListener implements KSRewardVideoListener {

        @Override
        public final void onVideoComplete() {
            RemoteLogger.debug("ad", "激励广告播放完成");
        }

        @Override
        public final void onReward() {
            RemoteLogger.info("ad", "激励广告激励发放");
            // Events that arrive with no video or activity are dropped.
            if(rewardVideo == null || activity == null)  return;
            if(KsRewardAd.this.listener != null){
                KsRewardAd.this.listener.onReward();
            }
        }

        @Override
        public final void onADShow() {
            RemoteLogger.debug("ad", "激励广告显示");
        }

        @Override
        public final void onADClose() {
            if(rewardVideo == null || activity == null)  return;
            if(KsRewardAd.this.listener != null){
                KsRewardAd.this.listener.onClose();
            }
        }

        @Override
        public final void onVideoCached() {
            cached = true;
        }

        @Override
        public final void onError(FADError error) {
            // A null error is logged with a fixed message instead of a code.
            RemoteLogger.error("ad", "adrewardKS.onADError", (error == null) ?
                    new Exception("曝光错误") :
                    new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            if(rewardVideo == null || activity == null)  return;
            if(KsRewardAd.this.listener != null){
                KsRewardAd.this.listener.onError((error == null) ? new ADError(-1, "曝光错误") :
                        new ADError(error.getErrorCode(), error.getErrorMsg()));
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
            // Load time is recorded before the optional auto-show so the expiry checks apply to
            // this load. The caller's onSuccess comes after the show is requested.
            loaded = true;
            loadTime = System.currentTimeMillis();
            if(autoShow && rewardVideo != null && activity != null) {
                rewardVideo.showAd();
            }
            if(KsRewardAd.this.listener != null){
                KsRewardAd.this.listener.onSuccess();
            }
        }
    }
}
