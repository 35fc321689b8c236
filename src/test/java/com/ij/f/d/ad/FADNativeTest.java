package com.ij.f.d.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdService;

@RunWith(RobolectricTestRunner.class)
public class FADNativeTest extends AdSdkTestBase {
    private final NativeEvents listener = new NativeEvents();

    @Test
    public void loadsTheSlotsAdAndOpensItOnClick() throws Exception {
        new FADNative(activity, "fad-app", "301", listener).loadAd(1);
        await(() -> !listener.loaded.isEmpty());
        FADNativeDataRef ad = listener.loaded.get(0);
        assertEquals("FAD 301", ad.getTitle());
        assertTrue(ad.getImgUrl().contains("fad301.png"));

        ad.onClicked(null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ad.getActionUrl(), browser.getDataString());
    }

    @Test
    public void aSlotWithoutAdGivesOnNoAD() throws Exception {
        AdService.EMPTY_SLOTS.add("302");
        new FADNative(activity, "fad-app", "302", listener).loadAd(1);
        await(() -> listener.noAd != null);
        assertEquals(5004, listener.noAd.getErrorCode());
        assertTrue(listener.loaded.isEmpty());
    }
}
