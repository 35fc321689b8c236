package com.calvoria.ij.h;

import static com.calvoria.ij.h.AdViews.click;
import static com.calvoria.ij.h.AdViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.calvoria.ij.ads.AdPlatformSelector;
import com.calvoria.ij.h.ao.AReward;
import com.calvoria.ij.h.splash.SplashNotStretchActivity;
import com.ij.f.d.ad.AdSdkTestBase;
import com.ij.f.d.ad.KSVideoAdActivity;
import com.peldenex.sdk.abfcore.TTAdSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AdService;

/** The facade's own choices: one-shot reward videos, splash screens, the platform weights and fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ADShowTest extends AdSdkTestBase {
    private static final long HALF_HOUR = 30 * 60 * 1000L;

    @Before
    public void initTheFacade() {
        ADShow.init(activity);
    }

    @After
    public void clearEmptySlots() {
        TTAdSdk.EMPTY_SLOTS.clear();
    }

    /** A game's splash screen, as the README shows it. */
    public static class GameSplash extends SplashNotStretchActivity {
        final List<String> went = new ArrayList<String>();

        @Override
        protected boolean showLogo() {
            return false;
        }

        @Override
        protected int getBackgroundColor() {
            return Color.WHITE;
        }

        @Override
        protected Drawable getLogoDrawable() {
            return null;
        }

        @Override
        protected Drawable getSplashDrawable() {
            return null;
        }

        @Override
        protected void gotoActivity(boolean failed) {
            went.add(failed ? "failed" : "game");
        }
    }

    @Test
    public void oneShotRewardVideosLoadShowAndExpireAfterHalfAnHour() throws Exception {
        AdEvents tt = new AdEvents();
        AReward ttVideo = ADShow.getInstance().addRewardVideo(activity, false, "GroupIndex", tt);
        ttVideo.loadAd();
        await(() -> tt.events.contains("success"));
        long left = ttVideo.getExpireTimestamp().getTime() - System.currentTimeMillis();
        assertTrue(left > HALF_HOUR - 60000 && left <= HALF_HOUR);
        assertTrue(ttVideo.showAd());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(texts(page.getWindow().getDecorView()).contains("tt_reward"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTAdSdk.VIDEO_MILLIS));
        assertTrue(click(page.getWindow().getDecorView(), "关闭"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success, reward, close]", tt.events.toString());

        // the weights take KS for the next one
        AdEvents ks = new AdEvents();
        AReward ksVideo = ADShow.getInstance().addRewardVideo(activity, false, "GroupIndex", ks);
        ksVideo.loadAd();
        await(() -> ks.events.contains("success"));
        left = ksVideo.getExpireTimestamp().getTime() - System.currentTimeMillis();
        assertTrue(left > HALF_HOUR - 60000 && left <= HALF_HOUR);
        assertTrue(ksVideo.showAd());
        assertEquals(KSVideoAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneShotRewardVideoFallsBackToKsWhichTheCallersObjectPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TTAdSdk.EMPTY_SLOTS.add("tt_reward");
        AdEvents events = new AdEvents();
        AReward video = ADShow.getInstance().addRewardVideo(activity, false, "GroupIndex", events);
        video.loadAd();
        await(() -> events.events.contains("success"));
        assertTrue(video.showAd());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        KSVideoAdActivity page = Robolectric.buildActivity(KSVideoAdActivity.class, intent).setup().get();
        await(() -> events.events.contains("reward"));
        assertTrue(click(page.getWindow().getDecorView(), "关闭"));
        assertEquals("[success, reward, close]", events.events.toString());
    }

    @Test
    public void preloadedRewardVideoFallsBackToKsWhichRewardsAtItsEnd() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TTAdSdk.EMPTY_SLOTS.add("tt_reward_fuhuo");
        TTAdSdk.EMPTY_SLOTS.add("tt_fullscreen_fuhuo");
        AdEvents events = new AdEvents();
        ADShow.ADRewardNative video = ADShow.getInstance().adPreVideo(activity, "fuhuo", events);
        video.loadAd();
        // TT tries its reward video, then its full-screen video, three times each, 20 s apart; then KS loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> events.events.contains("success"));
        assertTrue(video.showAd());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        KSVideoAdActivity page = Robolectric.buildActivity(KSVideoAdActivity.class, intent).setup().get();
        await(() -> events.events.contains("reward"));
        page.findViewById(page.getResources().getIdentifier("ksad_video_close", "id", page.getPackageName())).performClick();
        assertEquals("[success, reward, close]", events.events.toString());
        assertTrue(hit("ev=show, pos=5018"));
    }

    @Test
    public void splashScreensShowEachPlatformAndFallBack() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // TT first; with TT's slots empty FAD's splash shows, with FAD's empty too KS's
        String[][] runs = {{"", ""}, {"tt_native_splash", "tt_splash"}, {"fad_splash", ""}};
        for (String[] empty : runs) {
            for (String slot : empty) {
                TTAdSdk.EMPTY_SLOTS.add(slot);
                AdService.EMPTY_SLOTS.add(slot);
            }
            GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
            await(() -> !splash.went.isEmpty());
            assertEquals("[game]", splash.went.toString());
        }
        assertTrue(AdService.REPORTS.toString().contains("\"message\":\"fad_splash\""));
        assertTrue(hit("ev=show, pos=5002"));
    }

    @Test
    public void anInterstitialShownOnceMoreStaysUp() throws Exception {
        // the weights take TT, FAD and KS in turn; each auto-shown ad is shown again by its caller
        for (String slot : new String[] {"tt_native_interstitial", "fad_native_interstitial", "5012"}) {
            AdEvents events = new AdEvents();
            com.calvoria.ij.h.ao.AInterstitial ad = ADShow.getInstance().addInterstitial(activity, true, "GroupIndex", events);
            await(() -> events.events.contains("success"));
            ad.show();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(slot));
        }
    }

    @Test
    public void weightsPickAPlatformAndAFailedOneFallsBackInOrder() throws Exception {
        AdPlatformSelector selector = new AdPlatformSelector(new JSONArray("[{\"PositionType\":12,\"Data\":{\"g\":["
                + "{\"AdPlatform\":5,\"PositionCode\":\"k\",\"Proportion\":1,\"OrderIndex\":2},"
                + "{\"AdPlatform\":2,\"PositionCode\":\"t\",\"Proportion\":2,\"OrderIndex\":1}]}},"
                + "{\"PositionType\":7,\"Data\":{\"g\":[{\"AdPlatform\":4,\"PositionCode\":\"f\"}]}}]"));
        List<Integer> picks = new ArrayList<Integer>();
        for (int range = 1; range <= 6; range++) {
            picks.add(selector.pickInterstitialPlatform(range, "g"));
        }
        assertEquals("[2, 2, 5, 2, 2, 5]", picks.toString());
        // the order is the file's (KS, TT), then the interaction ads'; it wraps round
        assertEquals(2, selector.nextInterstitialPlatform("g", 5));
        assertEquals(4, selector.nextInterstitialPlatform("g", 2));
        assertEquals(5, selector.nextInterstitialPlatform("g", 4));
        assertEquals(-1, selector.nextInterstitialPlatform("g", 3));
        assertEquals(2, selector.pickInterstitialPlatform(1, "none"));
    }
}
