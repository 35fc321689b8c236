package com.calvoria.ij.banner;

import static com.calvoria.ij.h.AdViews.click;
import static com.calvoria.ij.h.AdViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.AdEvents;
import com.ij.f.d.ad.AdSdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TT native feed: n ads in the caller's container, each with its own close button. */
@RunWith(RobolectricTestRunner.class)
public class TTNativeCustomAdTest extends AdSdkTestBase {
    @Test
    public void feedShowsEachAdAndClosesThemOneByOne() throws Exception {
        ADShow.init(activity);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdEvents events = new AdEvents();
        new TTNativeCustomAd(activity, 320, 480, container, true, true, 3, "GroupIndex", events);
        await(() -> events.events.contains("success"));
        String shown = texts(container);
        for (int i = 1; i <= 3; i++) {
            assertTrue(shown.contains("tt_native_custom #" + i));
        }
        assertTrue(click(container, "x", "╳"));
        assertFalse(texts(container).contains("tt_native_custom #1"));
        assertTrue(click(container, "x", "╳"));
        assertTrue(click(container, "x", "╳"));
        assertEquals("[success, close 0, close 0, close 0]", events.events.toString());
    }
}
