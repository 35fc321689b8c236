package com.ij.f.d.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KSSplashTest extends AdSdkTestBase {

    @Test
    public void loadsShowsAndCountsDown() throws Exception {
        SplashEvents listener = new SplashEvents();
        TextView skip = new TextView(activity);
        skip.setText("跳过");
        KSSplash splash = new KSSplash(activity, skip, "ks-app", "6001", listener);
        splash.loadAd();
        await(() -> !listener.events.isEmpty());
        View view = splash.getView();
        assertEquals("跳过 5", skip.getText().toString());
        await(() -> hit("ev=show, pos=6001, ad=0"));

        // an app ad: a click tracks and downloads its APK
        view.findViewById(activity.getResources().getIdentifier("n1_t2_img", "id", activity.getPackageName())).performClick();
        assertTrue(shadowOf(activity).getNextStartedService().getStringExtra("apk_url").contains("app6001_0.apk"));
        await(() -> hit("ev=click, pos=6001, ad=0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(Arrays.asList("loaded", "show", "clicked", "timeOver"), listener.events);
    }
}
