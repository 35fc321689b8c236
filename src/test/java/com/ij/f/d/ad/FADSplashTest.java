package com.ij.f.d.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
public class FADSplashTest extends AdSdkTestBase {
    private final SplashEvents listener = new SplashEvents();
    private final TextView skip = new TextView(org.robolectric.RuntimeEnvironment.getApplication());

    private View loadAndShow() throws Exception {
        skip.setText("跳过");
        FADSplash splash = new FADSplash(activity, skip, "fad-app", "401", listener);
        splash.loadAd();
        await(() -> !listener.events.isEmpty());
        return splash.getView();
    }

    @Test
    public void showsItsViewCountsDownAndTimesOver() throws Exception {
        View view = loadAndShow();
        assertNotNull(view);
        assertEquals("跳过 5", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳过 3", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("loaded", "show", "timeOver"), listener.events);
    }

    @Test
    public void aClickThenASkipEndTheCountdown() throws Exception {
        View view = loadAndShow();
        view.findViewById(activity.getResources().getIdentifier("n1_t2_img", "id", activity.getPackageName())).performClick();
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(Arrays.asList("loaded", "show", "clicked", "skip"), listener.events);
        assertEquals("跳过 5", skip.getText().toString());
    }
}
