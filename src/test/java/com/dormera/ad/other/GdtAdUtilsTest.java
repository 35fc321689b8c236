package com.dormera.ad.other;

import static com.calvoria.ij.h.AdViews.click;
import static com.calvoria.ij.h.AdViews.find;
import static com.calvoria.ij.h.AdViews.texts;
import static com.ij.f.d.ad.AdSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.ij.f.d.response.AdManager;
import com.jallenex.mmm.game.R;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.pelvavik.channel.common.ChannelAdCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.JkyxActivity;
import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;
import com.pelvavik.mmm.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AdService;
import standin.AdSwitchService;
import standin.StandInServer;

/** The third-party ads from the app's start, with ads switched on: FtlOtherAd, GdtAdUtils, ADShow, the adapters. */
@RunWith(RobolectricTestRunner.class)
public class GdtAdUtilsTest {
    private final List<String> calls = new ArrayList<String>();
    private StandInServer server;
    private ActivityController<MainActivity> game;
    private MainActivity activity;
    private ChannelSdkInterface sdk;

    @Before
    public void startTheGame() throws Exception {
        ShadowLog.stream = System.out;
        server = StandInServer.start(0);
        Constants.SDK_AD_URL = server.url() + "/ad/switch?p=";
        Constants.SDK_ADIT_PARAM_URL = server.url() + "/ad/param?p=";
        AdManager.SERVER = server.url();
        ApiService.SERVER = server.url();
        ApiService.LOG_SERVER = server.url();
        AdSwitchService.PARAMS.put("1001/360", "0,20000,0");
        // the default switches with full-screen click on, which lays the close handle over a shown ad
        AdSwitchService.SWITCHES.put("1001/360", "1,1,1,1,1,1,0,1,0");
        JkyxActivity splash = Robolectric.buildActivity(JkyxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        await(() -> Utils.getAdIntervalTime() == 0 && "1".equals(Constants.IS_OPEN_OTHER_AD)
                && "1".equals(Constants.IS_FIRST_OTHER_VIDEO_AD) && "1".equals(Constants.IS_FIRST_OTHER_BANNER_AD));
        game = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = game.get();
        sdk = ChannelSdkInterface.getInstance(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopTheGame() {
        game.pause().stop().destroy();
        server.stop();
        AdSwitchService.PARAMS.remove("1001/360");
        AdSwitchService.SWITCHES.remove("1001/360");
    }

    private ChannelAdCallBack record(final String name) {
        return new ChannelAdCallBack() {
            @Override
            public void onSuccess() {
                calls.add(name + ":success");
            }

            @Override
            public void onFailed() {
                calls.add(name + ":failed");
            }
        };
    }

    private static View page(String text) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void bannerShowsFromTheStartRefreshesAndHides() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // GdtAdUtils loads a banner at most once in AD_BANNER_TIME (20 s of real time), whichever test loaded the last
        for (long end = System.currentTimeMillis() + 40000; find(decor, AdNativeBanner.class) == null; Thread.sleep(50)) {
            assertTrue("no banner", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdNativeBanner first = find(decor, AdNativeBanner.class);
        assertTrue(texts(first).contains("tt_native_banner"));
        // the banner refreshes while the app is in the foreground
        RunningAppProcessInfo app = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
        app.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> find(decor, AdNativeBanner.class) != first);

        sdk.showAD(record("hide"), -3);
        assertNull(find(decor, AdNativeBanner.class));
        assertEquals("[]", calls.toString());
    }

    @Test
    public void ksBannerIsAskedForWithTheKsAppIdAndShowsItsPicture() throws Exception {
        sdk.showAD(record("banner"), 3);
        View decor = activity.getWindow().getDecorView();
        // the weights give TT the first banner and KS the next, which GdtAdUtils loads AD_BANNER_TIME (20 s of real time) later
        for (long end = System.currentTimeMillis() + 60000; !texts(decor).contains("of slot 5010"); Thread.sleep(50)) {
            assertTrue("no KS banner", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String request : AdService.KS_REQUESTS) {
            assertTrue(!request.contains("\"posId\":5010") || request.contains("\"appId\":\"ks-app-mmm\""));
        }
        ImageView icon = find(decor, AdNativeBanner.class).findViewById(
                activity.getResources().getIdentifier("n1_t2_img", "id", activity.getPackageName()));
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.alpha(colour) == 255 && colour != Color.BLACK && colour != Color.WHITE);
    }

    @Test
    public void interstitialsOfEachPlatformEndInTheChannelsCallbacks() throws Exception {
        // the selector's weights take TT, FAD and KS in turn; a closed interstitial hands the caller onFailed
        for (String slot : new String[] {"tt_native_interstitial", "fad_native_interstitial", "5012"}) {
            sdk.showAD(record(slot), 1);
            assertTrue(click(page(slot), "x", "╳"));
        }
        assertEquals("[tt_native_interstitial:failed, fad_native_interstitial:failed, 5012:failed]", calls.toString());
    }

    @Test
    public void theCloseHandleShowsOnceAnInterstitialHasShownAndItsButtonRemovesIt() throws Exception {
        sdk.showAD(record("interstitial"), 1);
        await(() -> activity.findViewById(R.id.close) != null);
        activity.findViewById(R.id.close).performClick();
        assertNull(activity.findViewById(R.id.close));
    }

    @Test
    public void preloadedRewardVideoRewardsOnlyWhenPlayedToItsEnd() throws Exception {
        sdk.showAD(record("skipped"), 2);
        Dialog skipped = ShadowDialog.getLatestDialog();
        assertTrue(click(page("tt_reward_fuhuo"), "关闭"));
        shadowOf(Looper.getMainLooper()).idle();

        sdk.showAD(record("watched"), 2);
        await(() -> ShadowDialog.getLatestDialog() != skipped);
        View watched = page("tt_reward_fuhuo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTAdSdk.VIDEO_MILLIS));
        assertTrue(click(watched, "关闭"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[skipped:failed, watched:success]", calls.toString());
    }
}
