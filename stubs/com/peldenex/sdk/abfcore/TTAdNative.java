/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. Each load answers on the main looper: an ad made
 * from the slot, or onError(20001) for a slot in {@link TTAdSdk#EMPTY_SLOTS} or with no code id.
 */
package com.peldenex.sdk.abfcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private interface Answer {
        void run(AdSlot slot);
    }

    private void answer(final AdSlot slot, final Answer ok, final Answer error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (slot.codeId.length() == 0 || TTAdSdk.EMPTY_SLOTS.contains(slot.codeId)) {
                    error.run(slot);
                } else {
                    ok.run(slot);
                }
            }
        });
    }

    public void loadNativeAd(AdSlot slot, final NativeAdListener listener) {
        answer(slot, s -> {
            List<TTNativeAd> ads = new ArrayList<TTNativeAd>();
            for (int i = 0; i < Math.max(1, s.adCount); i++) {
                ads.add(new TTNativeAd(s, i));
            }
            listener.onNativeAdLoad(ads);
        }, s -> listener.onError(20001, "no ad for " + s.codeId));
    }

    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        answer(slot, s -> listener.onInteractionAdLoad(new TTInteractionAd(s)),
                s -> listener.onError(20001, "no ad for " + s.codeId));
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        answer(slot, s -> listener.onBannerAdLoad(new TTBannerAd(context, s)),
                s -> listener.onError(20001, "no ad for " + s.codeId));
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, s -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(s));
            listener.onRewardVideoCached();
        }, s -> listener.onError(20001, "no ad for " + s.codeId));
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, s -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(s));
            listener.onFullScreenVideoCached();
        }, s -> listener.onError(20001, "no ad for " + s.codeId));
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        answer(slot, s -> listener.onSplashAdLoad(new TTSplashAd(context, s)),
                s -> listener.onError(20001, "no ad for " + s.codeId));
    }
}
