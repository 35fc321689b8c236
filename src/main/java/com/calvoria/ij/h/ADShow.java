package com.calvoria.ij.h;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.ads.AdPlatformSelector;
import com.calvoria.ij.banner.AdConstants;
import com.calvoria.ij.banner.FadInterstitial;
import com.calvoria.ij.banner.InterstitialTTAd;
import com.calvoria.ij.banner.KsBanner;
import com.calvoria.ij.banner.KsInterstitialAd;
import com.calvoria.ij.banner.KsRewardAd;
import com.calvoria.ij.banner.KsRewardNativeAd;
import com.calvoria.ij.banner.KsSplashAdapter;
import com.calvoria.ij.banner.RewardVideoAd;
import com.calvoria.ij.banner.SplashAd;
import com.calvoria.ij.banner.TTBanner;
import com.calvoria.ij.banner.TTRewardNative;
import com.calvoria.ij.banner.TtSplashAdapter;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.ao.ARewardNative;
import com.calvoria.ij.util.RemoteLogger;
import com.ij.f.d.ad.FADConfig;
import com.ij.f.d.ad.FADSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

/**
 * 广告入口：读取广告配置，按权重选择平台（2 穿山甲、4 FAD、5 KS），失败时按顺序换下一个平台。
 */
public class ADShow {
    public static final int TT = 2, FAD = 4, KS = 5;
    /** assets 中的广告配置，AdPlatformSelector 读取的格式 */
    public static final String CONFIG_FILE = "ad_config.json";
    private static final String PROTOCOL_VERSION_KS = "1.0";
    public static String MediumCode = "";
    private static boolean debug;
    private static ADShow instance;

    private AdPlatformSelector selector = new AdPlatformSelector(new JSONArray());
    private int bannerCount, interstitialCount, rewardCount, rewardNativeCount, splashCount;

    public abstract static class ADBanner {
        public abstract void loadAd();

        public abstract void removeBanner();

        public abstract void setRefresh(int seconds);

        public abstract void setShowClose(boolean show);
    }

    public abstract static class ADRewardNative {
        public abstract void loadAd();

        public abstract boolean showAd();
    }

    public abstract static class ADSplash {
    }

    public static synchronized ADShow getInstance() {
        if (instance == null) {
            instance = new ADShow();
        }
        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isRt(Context context) {
        return true;
    }

    /** 读取配置，写入各平台 APPID，并启动 FAD/KS 的 SDK */
    public static synchronized void init(Activity activity) {
        debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        JSONArray config = new JSONArray();
        try {
            config = new JSONArray(read(activity.getAssets().open(CONFIG_FILE)));
        } catch (Exception e) {
            RemoteLogger.error("ad", "ADShow.init config", e);
        }
        ADShow show = new ADShow();
        show.selector = new AdPlatformSelector(config);
        instance = show;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < config.length(); i++) {
            JSONObject data = config.optJSONObject(i) == null ? null : config.optJSONObject(i).optJSONObject("Data");
            for (Iterator<String> targets = data == null ? null : data.keys(); targets != null && targets.hasNext(); ) {
                JSONArray slots = data.optJSONArray(targets.next());
                for (int j = 0; slots != null && j < slots.length(); j++) {
                    JSONObject slot = slots.optJSONObject(j);
                    if (slot != null && slot.optString("AppID").length() > 0) {
                        editor.putString("APPID" + slot.optInt("AdPlatform"), slot.optString("AppID"));
                        MediumCode = slot.optString("MediumCode", MediumCode);
                    }
                }
            }
        }
        editor.commit();
        FADSDK.init(activity.getApplicationContext(), new FADConfig.Builder(activity)
                .appId(prefs.getString("APPID" + FAD, ""))
                .appIdKs(prefs.getString("APPID" + KS, ""))
                .mediaCode(MediumCode)
                .protocolVersionKs(PROTOCOL_VERSION_KS)
                .serialNo(Build.SERIAL)
                .debug(debug)
                .build());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public AdConfig getSlot(Context context, int positionType, String target, int platform) {
        return selector.getPlatformEntry(positionType, target, platform);
    }

    public String getPOSID(Context context, int positionType, String target, int platform) {
        AdConfig slot = getSlot(context, positionType, target, platform);
        return slot == null ? "" : slot.positionCode;
    }

    public String getAppId(Context context, int positionType, String target, int platform) {
        AdConfig slot = getSlot(context, positionType, target, platform);
        return slot == null ? "" : slot.appId;
    }

    /** banner：KS 或穿山甲（FAD 没有 banner，用穿山甲） */
    public ADBanner addBanner(Activity activity, ViewGroup container, boolean autoShow, String target, ADListener listener) {
        int platform = selector.pickBannerPlatform(++bannerCount, target);
        if (platform == KS) {
            return new KsBanner(activity, container, autoShow, target, listener);
        }
        return new TTBanner(activity, container, autoShow, target, listener);
    }

    public AInterstitial addInterstitial(Activity activity, boolean autoShow, String target, ADListener listener) {
        int platform = selector.pickInterstitialPlatform(++interstitialCount, target);
        return interstitial(activity, autoShow, target, platform, platform, listener);
    }

    private AInterstitial interstitial(final Activity activity, final boolean autoShow, final String target,
                                       final int first, final int platform, final ADListener listener) {
        ADListener chain = new ADListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(ADError error) {
                int next = selector.nextInterstitialPlatform(target, platform);
                if (next == -1 || next == first) {
                    listener.onError(error);
                } else {
                    interstitial(activity, autoShow, target, first, next, listener);
                }
            }

            @Override
            public void onClose() {
                listener.onClose();
            }
        };
        if (platform == FAD) {
            return new FadInterstitial(activity, autoShow, target, chain);
        } else if (platform == KS) {
            return new KsInterstitialAd(activity, autoShow, target, chain);
        }
        return new InterstitialTTAd(activity, autoShow, target, chain);
    }

    /** 一次性激励视频：穿山甲或 KS；加载失败时换下一个平台，调用方持有的对象播放加载成功的那个 */
    public AReward addRewardVideo(Activity activity, boolean autoShow, String target, ADRewardListener listener) {
        return new OneShotReward(activity, autoShow, target, selector.pickRewardPlatform(++rewardCount, target), listener);
    }

    /** 预加载激励视频：加载失败时换下一个平台，调用方持有的对象不变 */
    public ADRewardNative adPreVideo(Activity activity, String target, ADRewardListener listener) {
        return new PreloadedReward(activity, target, selector.pickRewardNativePlatform(++rewardNativeCount, target), listener);
    }

    public ADSplash addSplash(Activity activity, ViewGroup container, View skip, int timeout, boolean stretch, ADSplashListener listener) {
        String target = AdConstants.groupIndexKey;
        int platform = selector.pickSplashPlatform(++splashCount, target);
        return splash(activity, container, skip, timeout, stretch, target, platform, platform, listener);
    }

    private ADSplash splash(final Activity activity, final ViewGroup container, final View skip, final int timeout,
                            final boolean stretch, final String target, final int first, final int platform,
                            final ADSplashListener listener) {
        ADSplashListener chain = new ADSplashListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(ADError error) {
                int next = selector.nextSplashPlatform(target, platform);
                if (next == -1 || next == first) {
                    listener.onError(error);
                } else {
                    splash(activity, container, skip, timeout, stretch, target, first, next, listener);
                }
            }

            @Override
            public void onDismissed() {
                listener.onDismissed();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }
        };
        if (platform == FAD) {
            return new SplashAd(activity, container, skip, timeout, stretch, target, chain);
        } else if (platform == KS) {
            return new KsSplashAdapter(activity, container, skip, timeout, stretch, target, chain);
        }
        return new TtSplashAdapter(activity, container, skip, timeout, stretch, target, chain);
    }

    private abstract static class ChainedReward implements ADRewardListener {
        final ADRewardListener listener;

        ChainedReward(ADRewardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            listener.onSuccess();
        }

        @Override
        public void onClose() {
            listener.onClose();
        }

        @Override
        public void onReward() {
            listener.onReward();
        }
    }

    private final class OneShotReward extends AReward {
        private final int first;
        private int platform;
        private AReward current;

        OneShotReward(Activity activity, boolean autoShow, String target, int platform, final ADRewardListener listener) {
            this.activity = activity;
            this.autoShow = autoShow;
            this.target = target;
            this.listener = listener;
            this.first = platform;
            ADRewardListener chain = new ChainedReward(listener) {
                @Override
                public void onError(ADError error) {
                    int next = selector.nextRewardPlatform(OneShotReward.this.target, OneShotReward.this.platform);
                    if (next == -1 || next == first) {
                        listener.onError(error);
                    } else {
                        use(next, this);
                        if (!OneShotReward.this.autoShow && OneShotReward.this.platform == next) {
                            current.loadAd();
                        }
                    }
                }
            };
            use(platform, chain);
        }

        private void use(int platform, ADRewardListener listener) {
            this.platform = platform;
            AReward made = platform == KS ? new KsRewardAd(activity, autoShow, target, listener)
                    : new RewardVideoAd(activity, autoShow, target, listener);
            // an error while it was made (an empty slot id) has already gone on to the next platform
            if (this.platform == platform) {
                current = made;
            }
        }

        @Override
        public Date getExpireTimestamp() {
            return current.getExpireTimestamp();
        }

        @Override
        public void loadAd() {
            current.loadAd();
        }

        @Override
        public void loadAd(boolean autoShow) {
            this.autoShow = autoShow;
            current.loadAd(autoShow);
        }

        @Override
        public boolean showAd() {
            return current.showAd();
        }
    }

    private final class PreloadedReward extends ADRewardNative {
        private final Activity activity;
        private final String target;
        private final int first;
        private int platform;
        private ARewardNative current;

        PreloadedReward(Activity activity, String target, int platform, final ADRewardListener listener) {
            this.activity = activity;
            this.target = target;
            this.first = platform;
            this.platform = platform;
            ADRewardListener chain = new ChainedReward(listener) {
                @Override
                public void onError(ADError error) {
                    int next = selector.nextRewardNativePlatform(PreloadedReward.this.target, PreloadedReward.this.platform);
                    if (next == -1 || next == first) {
                        listener.onError(error);
                    } else {
                        PreloadedReward.this.platform = next;
                        current = create(next, this);
                        current.loadAd();
                    }
                }
            };
            current = create(platform, chain);
        }

        private ARewardNative create(int platform, ADRewardListener listener) {
            if (platform == KS) {
                return new KsRewardNativeAd(activity, target, listener);
            }
            return new TTRewardNative(activity, target, listener);
        }

        @Override
        public void loadAd() {
            current.loadAd();
        }

        @Override
        public boolean showAd() {
            return current.showAd();
        }
    }
}
