package com.ij.common;

import static org.junit.Assert.assertTrue;

import com.ij.f.d.ad.AdSdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdService;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest extends AdSdkTestBase {

    private static boolean reported(String... parts) {
        for (String report : AdService.REPORTS) {
            boolean all = true;
            for (String part : parts) {
                all &= report.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendsItsTotalsToTheReportEndpoint() throws Exception {
        AdReporter.report(null, "801", 3, 5);
        await(() -> reported("\"message\":\"801\"", "\"type\":3", "\"level\":5", "\"mediaCode\":\"media-1\"",
                "\"serialNo\":\"serial-1\""));
    }

    @Test
    public void anErrorCarriesItsMessageAsTheChannel() throws Exception {
        AdReporter.report("802", "no fad", 4);
        await(() -> reported("\"message\":\"802\"", "\"type\":2", "\"level\":4", "\"channel\":\"no fad\""));
    }
}
