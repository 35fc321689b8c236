package com.qihoo.sdk.report.timer;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.DeviceInfo;
import com.qihoo.qpush.report.storage.EventBuilder;
import com.qihoo.qpush.report.storage.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushStatService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTimerTest {
	@Test
	public void uploadsThroughTheSharedBackend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInServer server = StandInServer.start(0);
		try {
			GlobalConfig.reportUrl = server.url() + "/pstat/plog.php";
			ReportDispatcher.save(context, DeviceInfo.get(context), EventBuilder.build("share sent", context, "share"), false);
			UploadTimer.getInstance(context).requestUpload();
			boolean uploaded = false;
			for (int i = 0; i < 100 && !uploaded; i++) {
				for (String upload : PushStatService.uploads) {
					uploaded |= upload.contains("share sent");
				}
				Thread.sleep(100);
			}
			assertTrue(uploaded);
		} finally {
			server.stop();
		}
	}
}
