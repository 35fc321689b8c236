package com.ij.f.d.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ij.common.AdCache;
import com.ij.common.FileUtil;
import com.ij.f.d.ad.AdSdkTestBase;
import com.ij.f.d.ad.down.DownloadStsInterface;
import com.ij.f.d.download.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FADDLServiceTest extends AdSdkTestBase {
    private final List<String> events = new ArrayList<>();
    private DownloadInfo done;

    private final DownloadStsInterface sts = new DownloadStsInterface() {
        @Override
        public void started(DownloadInfo info) {
            events.add("started");
        }

        @Override
        public void paused(DownloadInfo info) {
            events.add("paused");
        }

        @Override
        public void progress(DownloadInfo info, int progress) {
            events.add(progress + "%");
        }

        @Override
        public void stoped(DownloadInfo info) {
            events.add("stopped");
        }

        @Override
        public void completed(DownloadInfo info) {
            done = info;
        }

        @Override
        public void installing(DownloadInfo info) {
            events.add("installing");
        }

        @Override
        public void installed(String packageName) {
        }

        @Override
        public void failed(DownloadInfo info) {
            events.add("failed");
        }

        @Override
        public void resumed(DownloadInfo info) {
            events.add("resumed");
        }
    };

    private Intent tap(String url) {
        return new Intent().putExtra("apk_url", url).putExtra("apk_name", "Game");
    }

    /** The service after a first tap on the APK of url, followed by sts. */
    private ServiceController<FADDLService> firstTap(String url) {
        AdCache.putDownloadSts(url, sts);
        return Robolectric.buildService(FADDLService.class, tap(url)).create().startCommand(0, 1);
    }

    @Test
    public void downloadsPausesResumesAndOffersTheInstall() throws Exception {
        String url = server.url() + "/ks/file?name=game.apk&size=400000";
        ServiceController<FADDLService> controller = firstTap(url);
        controller.withIntent(tap(url)).startCommand(0, 2);
        await(() -> events.contains("paused"));
        controller.withIntent(tap(url)).startCommand(0, 3);
        await(() -> done != null);

        assertEquals("started", events.get(0));
        assertTrue(events.contains("resumed") && events.contains("100%") && events.contains("installing"));
        File apk = new File(done.dir + FileUtil.getFileName(url));
        assertEquals(400000, apk.length());
        assertFalse(new File(done.dir + done.tempFileName).exists());
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(controller.get().getPackageName() + ".FADFileProvider", install.getData().getAuthority());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        // a restart by the system hands the service no intent
        controller.get().onStartCommand(null, 0, 4);
    }

    @Test
    public void aFailedDownloadIsTriedAgainOnTheNextTap() throws Exception {
        String url = server.url() + "/ks/missing.apk";
        ServiceController<FADDLService> controller = firstTap(url);
        await(() -> events.contains("failed"));
        controller.withIntent(tap(url)).startCommand(0, 2);
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("started", "failed", "started", "failed"), events);
    }
}
