/*
 * Connects the OtherAdInterface hooks to the static GdtAdUtils calls. initOtherAd hands the
 * inherited mactivity to GdtAdUtils.initGdtAd and must come first. Each other method logs and then
 * delegates, so all ad state lives in GdtAdUtils. onDestroy stops the banner loop and drops the
 * banner container.
 */
package com.dormera.ad.other;

import android.util.Log;

import com.pelvavik.channel.common.OtherAdInterface;

public class FtlOtherAd extends OtherAdInterface {

    @Override
    public void initOtherAd() {
        Log.i("OtherAdInterface", "初始化FtlOtherAd！");
        GdtAdUtils.initGdtAd(mactivity);
    }

    @Override
    public void showInterstitialAd() {
        Log.i("OtherAdInterface", "初始化showInterstitialAd！");
        GdtAdUtils.showGdtInterstitialAd();
    }

    @Override
    public void showRewardVideoAd() {
        Log.i("OtherAdInterface", "初始化showGdtRewardVideoAd！");
        GdtAdUtils.showGdtRewardVideoAd();
    }

    @Override
    public void onDestroy() {
        Log.i("OtherAdInterface", "FtlOtherAd:onDestroy");
        GdtAdUtils.onDestroy();
    }

    @Override
    public void showBanner() {
        Log.i("OtherAdInterface", "FtlOtherAd:showBanner");
        GdtAdUtils.showBanner();
    }

    @Override
    public void dismissBanner() {
        Log.i("OtherAdInterface", "FtlOtherAd:dismissBanner");
        GdtAdUtils.dismissBanner();
    }
}
