package com.qihoo.sdk.report.timer;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.policy.PolicyMr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.PushStatService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTimerTest {
	/** The stats library keeps an earlier test's Application (ReportUtils inits once, the timer is one per process): start on this one. */
	@Before
	public void useThisApplication() throws Exception {
		GlobalConfig.init(RuntimeEnvironment.getApplication());
		for (Class<?> type : new Class<?>[] {UploadTimer.class, PolicyMr.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void uploadsAnAgentEventThroughTheSharedBackend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInServer server = StandInServer.start(0);
		try {
			GlobalConfig.reportUrl = server.url() + "/pstat/plog.php";
			HashMap params = new HashMap();
			params.put("platform", "weixin");
			QHStatAgent.onEvent(context, "share_sent", params);
			boolean uploaded = false;
			for (int i = 0; i < 100 && !uploaded; i++) {
				for (String upload : PushStatService.uploads) {
					uploaded |= upload.contains("\"id\":\"share_sent\"");
				}
				Thread.sleep(100);
			}
			assertTrue(uploaded);
		} finally {
			server.stop();
		}
	}
}
