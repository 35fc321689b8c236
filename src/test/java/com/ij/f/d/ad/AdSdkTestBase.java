package com.ij.f.d.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ij.f.d.response.AdManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdService;
import standin.StandInServer;

/** Starts the stand-in ad servers, points AdManager at them and inits the SDK, as the app start does. */
public abstract class AdSdkTestBase {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start(0);
        AdManager.SERVER = server.url();
        AdService.HITS.clear();
        AdService.REPORTS.clear();
        AdService.EMPTY_SLOTS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FADSDK.init(activity, new FADConfig.Builder(activity).appId("fad-app").appIdKs("ks-app")
                .protocolVersionKs("1.0").mediaCode("media-1").serialNo("serial-1").debug(true).build());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper (and its clock) run until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Whether the stand-in received a tracking/report request containing the text. */
    public static boolean hit(String text) {
        for (String hit : AdService.HITS) {
            if (hit.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
