package com.zentero.framework.location;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zentero.framework.http.json.ResponseCallback;
import com.zentero.framework.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> answers = new ArrayList<String>();
	private StandInServer server;

	private final ResponseCallback callback = new ResponseCallback() {
		@Override
		public void onResponse(Header[] headers, String record) {
			answers.add(record);
		}

		@Override
		public void onFailed(int errCode) {
			answers.add("failed " + errCode);
		}
	};

	@Before
	public void start() throws Exception {
		server = StandInServer.start(0);
		LocationReporter.POSITION_URL = server.url() + "/index/position";
		QcoinService.POSITION_APPS.put("app1", new String[] {"deskey99", "signkey"});
		QcoinService.POSITIONS.put(DeviceUtil.getIpAddress(), "{\"lat\":39.98,\"lng\":116.49}");
	}

	@After
	public void stop() {
		server.stop();
	}

	private String report(String appId, String key, String appKey) throws Exception {
		answers.clear();
		LocationReporter.requestLocation(context, callback, appId, key, appKey);
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		return answers.toString();
	}

	@Test
	public void sendsTheSignedEncryptedReportAndReadsThePosition() throws Exception {
		JSONObject record = new JSONObject(report("app1", "deskey99", "signkey").replaceAll("^\\[|\\]$", ""));
		assertEquals(116.49, record.getDouble("lng"), 0);
	}

	@Test
	public void aWrongSignOrKeyEndsInFailure() throws Exception {
		assertEquals("[failed 1002]", report("app1", "deskey99", "wrongkey"));
		assertEquals("[failed 8]", report("app1", "otherkey", "signkey"));
	}
}
