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
public class KSNativeTest extends AdSdkTestBase {
    private final NativeEvents listener = new NativeEvents();

    @Test
    public void loadsTheAskedAdsAndTracksExposureAndClick() throws Exception {
        KSNative ksNative = new KSNative(activity, "ks-app", "5001", listener);
        ksNative.loadAd(2);
        await(() -> !listener.loaded.isEmpty());
        assertEquals(2, listener.loaded.size());
        FADNativeDataRef ad = listener.loaded.get(1);
        assertEquals("App 1", ad.getTitle());
        assertTrue(ad.getImgUrl().contains("img5001_1.png"));

        ksNative.exposured(ad);
        ksNative.clicked(ad);
        await(() -> hit("ev=show, pos=5001, ad=1") && hit("ev=click, pos=5001, ad=1"));
        // an app ad: the click downloads its APK
        Intent download = shadowOf(activity).getNextStartedService();
        assertTrue(download.getStringExtra("apk_url").contains("app5001_1.apk"));
        assertEquals(ad.getActionUrl(), download.getStringExtra("apk_url"));
    }

    @Test
    public void loadsWithoutAConfigToo() throws Exception {
        FADSDK.init(activity, null);
        new KSNative(activity, "ks-app", "5003", listener).loadAd(1);
        await(() -> !listener.loaded.isEmpty());
        assertEquals("App 0", listener.loaded.get(0).getTitle());
    }

    @Test
    public void aSlotWithoutAdsGivesOnNoAD() throws Exception {
        AdService.EMPTY_SLOTS.add("5002");
        new KSNative(activity, "ks-app", "5002", listener).loadAd(1);
        await(() -> listener.noAd != null);
        assertEquals(5004, listener.noAd.getErrorCode());
    }
}
