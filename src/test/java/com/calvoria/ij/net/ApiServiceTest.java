package com.calvoria.ij.net;

import static com.ij.f.d.ad.AdSdkTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvoria.ij.util.RemoteLogger;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdSdkLogService;
import standin.StandInServer;

/** The SDK server's endpoints: the remote error log and the device report. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void errorLogAndDeviceReportReachTheServer() throws Exception {
        server = StandInServer.start(0);
        ApiService.SERVER = server.url();
        ApiService.LOG_SERVER = server.url();
        AdSdkLogService.DEVICES.clear();
        final AtomicReference<String> reply = new AtomicReference<String>();
        RemoteLogger.error("ad", "banner failed", new Exception("no fill"));
        ApiService.reportDevice("{\"serial_no\":\"s-1\"}", new ResponseCallback() {
            @Override
            public void onComplete(HttpResponse2 response) {
                reply.set(response.statusCode + " " + response.content.trim());
            }

            @Override
            public void onError(Throwable e) {
                reply.set(String.valueOf(e));
            }
        });
        await(() -> reply.get() != null && AdSdkLogService.LOGS.toString().contains("banner failed"));
        assertEquals("200 {\"Count\":1}", reply.get());
        assertEquals("[{\"serial_no\":\"s-1\"}]", AdSdkLogService.DEVICES.toString());
        assertTrue(AdSdkLogService.LOGS.toString().contains("no fill"));
    }
}
