package com.lanbevan.utils.appstore;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;
import standin.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class AppStoreHelperTest {

    @Test
    public void showReportReachesTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(0);
        try {
            System.setProperty("mmm.server", server.url());
            UpdateService.STORE_REPORTS.clear();
            AppStoreHelper.show(app, app.getPackageName(), "banner");
            for (int i = 0; i < 100 && UpdateService.STORE_REPORTS.isEmpty(); i++) {
                Thread.sleep(50);
            }
            Map<String, String> report = UpdateService.STORE_REPORTS.get(0);
            assertEquals(app.getPackageName() + " 100 show banner 0 shouyou",
                    report.get("package") + " " + report.get("apkversion") + " " + report.get("sdkaction") + " "
                            + report.get("qz") + " " + report.get("zs") + " " + report.get("src"));
        } finally {
            System.clearProperty("mmm.server");
            server.stop();
        }
    }
}
