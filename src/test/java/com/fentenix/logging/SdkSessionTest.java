package com.fentenix.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fentenix.analytics.data.AppInfoProvider;
import com.fentenix.analytics.data.ReportUploader;
import com.fentenix.analytics.data.SdkListener;
import com.fentenix.analytics.data.UserInfoProvider;
import com.fentenix.common.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import standin.StandInServer;
import standin.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {

    @Before
    public void forgetEarlierInit() throws Exception {
        Field context = AppState.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(AppState.getInstance(), null);
    }

    private static void init() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SdkSession.init(activity, new SdkListener() {
            public JSONObject getHeader() {
                return new JSONObject(Collections.singletonMap("sdk", "1.0"));
            }
        }, new AppInfoProvider() {
            public JSONObject getAppInfo() {
                return new JSONObject(Collections.singletonMap("app", "game"));
            }
        }, new UserInfoProvider() {
            public JSONObject getUserInfo() {
                return new JSONObject(Collections.singletonMap("user", "u1"));
            }
        }, "app1", "qihu", false);
    }

    private static void write(String dir, String name, String text) throws Exception {
        File file = new File(AppState.getInstance().getCacheDir(), dir + File.separator + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sessionLogIsWrittenReadPairedUploadedAndExpired() throws Exception {
        init();
        SdkSession.logEvent("start", "level1", Collections.singletonMap("score", "3"));
        SdkSession.logEvent("end", "level1", null);
        LogCacheManager cache = LogCacheManager.getInstance();
        JSONObject head = new JSONObject(cache.readHeadContent());
        assertEquals("1.0 game u1", head.getJSONObject("header").getString("sdk") + " "
                + head.getJSONObject("AppInfo").getString("app") + " " + head.getJSONObject("UserInfo").getString("user"));
        assertTrue(head.getJSONObject("DeviceInfo").has("model"));
        JSONArray events = cache.readEventArray();
        assertEquals("start 3 end", events.getJSONObject(0).getString("id") + " "
                + events.getJSONObject(0).getJSONObject("params").getString("score") + " "
                + events.getJSONObject(1).getString("id"));

        write("head", "1.log", "{\"header\":{}}");
        write("event", "1.log", "{\"id\":\"old\"}\n");
        ArrayList reports = cache.collectPendingReports();
        assertEquals(1, reports.size());
        Map report = (Map) reports.get(0);
        assertEquals("1.log", report.get("fileName"));
        assertEquals("old", new JSONObject((String) report.get("data")).getJSONArray("EventArray").getJSONObject(0).get("id"));

        StandInServer server = StandInServer.start(0);
        try {
            System.setProperty("mmm.server", server.url());
            UpdateService.LOG_UPLOADS.clear();
            ReportUploader.getInstance().upload();
            assertEquals(report.get("data"), UpdateService.LOG_UPLOADS.get(0));
            assertFalse(new File(cache.getEventDir(), "1.log").exists());
        } finally {
            System.clearProperty("mmm.server");
            server.stop();
        }

        write("head", "2.log", "{\"header\":{}}");
        write("event", "2.log", "{\"id\":\"old\"}\n");
        cache.checkExpiry();
        assertTrue(new File(cache.getEventDir(), "2.log").exists());
        RuntimeEnvironment.getApplication().getSharedPreferences("fentenix_state", Context.MODE_PRIVATE).edit().putLong("timestamp", 0).commit();
        cache.checkExpiry();
        assertFalse(new File(cache.getEventDir(), "2.log").exists());
        assertTrue(AppState.getInstance().getTimestamp() > 0);
    }

    @Test
    public void readersSkipEmptyLinesAndMissingHeads() throws Exception {
        JSONArray lines = LogCacheManager.readJsonLines(new BufferedReader(new StringReader("{\"a\":1}\n\n{\"a\":2}\n")));
        assertEquals("[{\"a\":1},{\"a\":2}]", lines.toString());

        init();
        File heads = LogCacheManager.getInstance().getHeadDir();
        for (File f : heads.listFiles()) {
            f.delete();
        }
        heads.delete();
        write("event", "1.log", "{\"id\":\"old\"}\n");
        write("event", "2.log", "{\"id\":\"old\"}\n");
        assertNull(LogCacheManager.getInstance().collectPendingReports());
    }
}
