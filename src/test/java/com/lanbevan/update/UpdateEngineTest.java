package com.lanbevan.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.lanbevan.core.bean.DownloadInfo;
import com.lanbevan.model.UpdateInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineTest {
    private StandInServer server;

    @After
    public void stop() {
        System.clearProperty("mmm.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void checkCallsBackOrStoresTheNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        System.setProperty("mmm.server", server.url());
        UpdateService.RELEASES.put(app.getPackageName(), new JSONObject()
                .put("package_name", app.getPackageName()).put("version_code", 101)
                .put("url", server.url() + "/apk/game.apk").put("size", 5000));
        final List<String> calls = new ArrayList<String>();
        UpdateEngine engine = UpdateEngine.getInstance();
        int told = engine.addTask("told", new Callback(2, calls));
        int stored = engine.addTask("stored", new Callback(0, calls));
        engine.startTask(app, told);
        engine.startTask(app, stored);
        for (int i = 0; i < 100 && calls.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[check told true, result told false 2, check stored true]", calls.toString());

        String saved = app.getSharedPreferences(UpdateInfoStore.PREFS, Context.MODE_PRIVATE)
                .getString(app.getPackageName(), null);
        byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        UpdateInfo info = UpdateInfo.CREATOR.createFromParcel(parcel);
        assertEquals(101, info.versionCode);
        assertEquals("game.apk", info.fileName);
    }

    @Test
    public void autoInstallUpdateOffersTheApkToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "update.apk");
        Files.copy(new File("target/mmm.ap_").toPath(), apk.toPath());
        DownloadInfo task = new DownloadInfo();
        task.status = 200;
        task.autoInstall = true;
        task.type = 1;
        task.filePath = apk.getPath();
        UpdateEngine.getInstance().onDownloadStateChange(task, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("file://" + apk.getPath(), intent.getDataString());

        task.autoInstall = false;
        UpdateEngine.getInstance().onDownloadStateChange(task, true);
        UpdateEngine.getInstance().onDownloadStateChange(null, true);
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    private static class Callback implements UpdateCallback {
        private final int code;
        private final List<String> calls;

        Callback(int code, List<String> calls) {
            this.code = code;
            this.calls = calls;
        }

        @Override
        public int onCheck(UpdateTask task, Boolean[] results) {
            calls.add("check " + task.name + " " + results[0]);
            return code;
        }

        @Override
        public void onResult(boolean success, int code, UpdateTask task, UpdateInfo info) {
            calls.add("result " + task.name + " " + success + " " + code);
        }
    }
}
