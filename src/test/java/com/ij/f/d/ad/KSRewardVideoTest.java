package com.ij.f.d.ad;

import static com.calvoria.ij.h.AdViews.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KSRewardVideoTest extends AdSdkTestBase {
    private final List<String> events = new ArrayList<>();
    private final KSRewardVideoListener listener = new KSRewardVideoListener() {
        @Override
        public void onVideoCached() {
            events.add("cached");
        }

        @Override
        public void onADLoad() {
            events.add("load");
        }

        @Override
        public void onADShow() {
            events.add("show");
        }

        @Override
        public void onError(FADError error) {
            events.add("error " + error.getErrorMsg());
        }

        @Override
        public void onADClick() {
            events.add("click");
        }

        @Override
        public void onADClose() {
            events.add("close");
        }

        @Override
        public void onADExpose() {
            events.add("expose");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onReward() {
            events.add("reward");
        }
    };

    @Test
    public void showsTheVideoPageWhichPlaysRewardsAndCloses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        KSRewardVideo video = new KSRewardVideo(activity, "ks-app", "7001", listener);
        video.loadAd();
        await(() -> !events.isEmpty());
        assertFalse(video.hasShown());

        video.showAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KSVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        KSVideoAdActivity page = Robolectric.buildActivity(KSVideoAdActivity.class, intent).setup().get();
        assertTrue(video.hasShown());

        // downloads the video, plays its 3 s counting down, then shows the close button
        TextView countdown = page.findViewById(page.getResources().getIdentifier("ksad_video_timecount", "id", page.getPackageName()));
        await(() -> countdown.getText().toString().equals("2s后可关闭"));
        await(() -> events.contains("reward"));
        assertTrue(page.canClose);
        assertTrue(hit("ev=show, pos=7001") && hit("ev=imp, pos=7001"));
        assertFalse(hit("__TS__"));
        await(() -> hit("code=399") && hit("code=400"));

        page.findViewById(page.getResources().getIdentifier("ksad_video_close", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("load", "complete", "reward", "close"), events);
    }

    @Test
    public void pageButtonsReadAsButtonsAndTheEndCardShowsItsPicture() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        KSRewardVideo video = new KSRewardVideo(activity, "ks-app", "7002", listener);
        video.loadAd();
        await(() -> !events.isEmpty());
        video.showAd();
        KSVideoAdActivity page = Robolectric.buildActivity(KSVideoAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View decor = page.getWindow().getDecorView();
        int on = ((GradientDrawable) page.soundSwitch.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(click(decor, "声音"));
        assertFalse(page.soundSwitch.isSelected());
        assertNotEquals(on, ((GradientDrawable) page.soundSwitch.getBackground().getCurrent()).getColor().getDefaultColor());
        await(() -> events.contains("reward"));
        // at its end the page shows the ad's cover, the stand-in's picture of one colour
        await(() -> page.thumbView.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, page.thumbView.getVisibility());
        Bitmap cover = ((BitmapDrawable) page.thumbView.getDrawable()).getBitmap();
        int colour = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        assertTrue(Color.alpha(colour) == 255 && colour != Color.BLACK && colour != Color.WHITE);
        assertTrue(click(decor, "关闭"));
        assertTrue(page.isFinishing());
    }
}
