/*
 * Shows interstitial, reward-video and banner ads through the ADShow library and reports their
 * outcomes to the channel's ad callback. initGdtAd must run first: it stores the activity that
 * later calls use, initialises ADShow and preloads a reward video. Show requests post messages to
 * Handlers, which make the library calls on their looper thread. A Timer checks every 5 seconds
 * whether the banner may be reloaded. All state is static and shared, so flags set by
 * showGdtRewardVideoAd are read later in the video listener's callbacks.
 */
package com.dormera.ad.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class GdtAdUtils {
    private static final String TAG = "GdtAdUtils";

    /**
     * Set by initGdtAd and used by the handlers and getBanner, so that call must come before any
     * show or banner call.
     */
    private static Activity mactivity;

    private static long bannerCloseTime;//banner销毁时间，控制时间间隔
    private static long refreshBannerTime;//banner刷新时间，控制刷新间隔
    private static boolean isVideoComplete;//标识视频是否已获得奖励
    private static boolean isShowVideoAd = false;//是否显示广点通视频
    private static boolean isShowIntersitialAd = false;
    private static FrameLayout bannerLayout;

    //广点通SDK
    private static ADShow.ADRewardNative rewardVideoAD;
    /**
     * Created by showBanner and cancelled and cleared by dismissBanner; a non-null timer means the
     * banner reload loop is running.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * The one live banner: getBanner removes it before adding a new one, and its close listener
     * clears it.
     */
    private static ADShow.ADBanner bv = null;// banner


    /**
     * Each message adds one interstitial and maps its listener to the channel callback: an error
     * goes to onFailed, success to onShowAd(false), and close to onCloseAd.
     */
    private static Handler interstitialHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ADShow.getInstance().addInterstitial(mactivity, true, "GroupIndex", new ADListener() {
                @Override
                public void onError(ADError ad) {
                    Log.i(TAG,"GDT插屏广告---" + ad.getErrorMsg());
                    ChannelSdkInterface.getInstance(mactivity).getAdCallBack().onFailed();
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG,"GDT插屏广告---" + "onSuccess");
                    ChannelSdkInterface.getInstance(mactivity).getAdCallBack().onShowAd(false);
                }

                @Override
                public void onClose() {
                    Log.i(TAG,"GDT插屏广告---" + "onClose");
                    ChannelSdkInterface.getInstance(mactivity).getAdCallBack().onCloseAd();
                }
            });
            Log.i(TAG,"GDT插屏广告---end");
        }
    };

    /**
     * The timer task posts here so the banner is built and loaded on this handler's looper thread
     * rather than on the Timer's background thread.
     */
    private static Handler bannerHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            getBanner().loadAd();
        }
    };

    /**
     * 初始化GDT广告
     * @param activity
     */
    public static void initGdtAd(Activity activity){
        Log.i(TAG,"初始化GDT广告");
        // Stored before ADShow.init and the video setup so the handlers and the banner code have
        // an activity to use.
        mactivity = activity;
        ADShow.init(activity);
        initGdtRewardVideoAd(activity);
        // Preloads the first reward video so showGdtRewardVideoAd can play it without waiting.
        if(rewardVideoAD!=null){
            rewardVideoAD.loadAd();
        }
    }

    /**
     * 初始化gdt视频广告
     * @param activity
     */
    public static void initGdtRewardVideoAd(final Activity activity){
        Log.i(TAG,"GDT视频广告---start");
        // Replaces any earlier video object; its listener turns the reward flag into a single
        // success or failure when the video closes.
        rewardVideoAD = ADShow.getInstance().adPreVideo(activity, "fuhuo", new ADRewardListener() {
            @Override
            public void onError(ADError ad) {
                Log.i(TAG,"GDT视频广告---" + ad.getErrorMsg());
                // A load error while no show is pending, such as the preload from initGdtAd, is
                // only logged; onFailed is reported only when a show is pending.
                if (isShowVideoAd) {
                    isShowVideoAd = false;
                    ChannelSdkInterface.getInstance(activity).getAdCallBack().onFailed();
                }
            }

            @Override
            public void onSuccess() {
                Log.i(TAG,"GDT视频广告---" + "onSuccess");
            }

            @Override
            public void onClose() {
                // Example: the user watches to the end, onReward sets isVideoComplete, and closing
                // reports onSuccess; closing early leaves the flag false from
                // showGdtRewardVideoAd, so onFailed is reported.
                isShowVideoAd = false;
                // 未获得奖励时回调失败，否则回调成功
                if (!isVideoComplete){
                    ChannelSdkInterface.getInstance(activity).getAdCallBack().onFailed();
                    Log.i(TAG,"GDT视频广告---" + "onFailed");
                }
                else {
                    ChannelSdkInterface.getInstance(activity).getAdCallBack().onSuccess();
                    Log.i(TAG,"GDT视频广告---" + "onSuccess");
                }
            }

            @Override
            public void onReward() {
                Log.i(TAG,"GDT视频广告---" + "onReward");
                isVideoComplete = true;
            }
        });
        Log.i(TAG,"GDT视频广告---end");
    }


    /**
     * 显示gdt插屏广告
     */
    public static void showGdtInterstitialAd()
    {
        Log.i(TAG,"展示GDT插屏广告!");
        // The library call runs later in interstitialHandler, so this returns before any result is
        // reported.
        interstitialHandler.sendEmptyMessage(0);
    }

    /**
     * 显示banner广告
     */
    public static void showBanner(){

        // Task and timer are built only when absent, so repeated calls keep a single loop. A
        // TimerTask can be scheduled just once, which is why dismissBanner clears both and a later
        // call builds new ones.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs every 5000 ms on the Timer thread. The close and refresh times both
                    // start at 0, so the first tick reloads at once.
                    long time = System.currentTimeMillis();
                    long timeMin = time - bannerCloseTime;            // 关闭广告时间至今
                    long refreshTimeMin = time - refreshBannerTime;       // 刷新广告时间至今

                    long limitTime = Utils.getAdBannerTime();   // 时间限制

                    // A reload needs both gaps to pass the limit. With a limit of 30000 ms, a
                    // banner closed 20000 ms ago blocks reloading for about 10000 ms more; the
                    // next tick after that reloads and stamps refreshBannerTime.
                    if (timeMin > limitTime && refreshTimeMin > limitTime) {
                        refreshBannerTime = System.currentTimeMillis();
                        bannerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }

        if (mTimer == null) {
            mTimer = new Timer();
            // The first check runs immediately, and later checks every 5000 ms.
            mTimer.schedule(mTimerTask, 0, 5000);
        }
    }

    public static void dismissBanner(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Removal errors are printed and the reference is still dropped, so a later getBanner
        // starts fresh.
        if (null != bv) {
            try {
                bv.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bv = null;
        }
    }

    /**
     * 获取Banner广告
     * @return
     */
    private static ADShow.ADBanner getBanner() {
        // Keeps a single banner object: the previous one is removed before a new one is added.
        if (null != bv) {
            try {
                bv.removeBanner();
                bv = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The container is built once: a full-width strip at the bottom of the window's decor
        // view. It is reused for every reload until onDestroy clears the reference.
        if(bannerLayout==null){
            bannerLayout = new FrameLayout(mactivity);
            FrameLayout decorView = (FrameLayout) mactivity.getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            decorView.addView(bannerLayout, params);
        }
        bv = ADShow.getInstance().addBanner(mactivity, bannerLayout,true, "GroupIndex", new ADListener() {
            @Override
            public void onError(ADError data) {
                Log.i(TAG, String.format("GDT-BANNER onNoAD，eCode = %d, eMsg = %s", data.getErrorCode(), data.getErrorMsg()));
            }

            public void onSuccess() {
                Log.i(TAG,"GDT-BANNER--onSuccess");
            }

            @Override
            public void onClose() {
                Log.i(TAG,"GDT-BANNER--onClose");
                // Recorded so the timer waits at least the banner time limit before loading
                // another banner after the user closes one.
                bannerCloseTime = System.currentTimeMillis();

                try {
                    bv.removeBanner();
                    bv = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bv.setRefresh(30);
        bv.setShowClose(true);
        return bv;
    }

    /**
     * 销毁banner广告
     */
    public static void onDestroy() {
        dismissBanner();
        // Dropping the container reference makes the next getBanner build a new one in the current
        // mactivity.
        bannerLayout = null;
    }

    /**
     * 展示视频
     */
    public static void showGdtRewardVideoAd()
    {
        // Reset before every show so a reward from an earlier video cannot turn this close into a
        // success.
        isVideoComplete = false;
        // Without a video object the caller gets onFailed at once and nothing is posted.
        if(rewardVideoAD!=null){
            isShowVideoAd = true;
            Log.i(TAG,"展示GDT视频广告!");
            mHandler.sendEmptyMessage(0);
        }
        else{
            ChannelSdkInterface.getInstance(mactivity).getAdCallBack().onFailed();
        }
    }

    private static Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the loaded video, then starts loading the next one so the following show has
            // something to play.
            rewardVideoAD.showAd();
            rewardVideoAD.loadAd();
        }
    };
}
