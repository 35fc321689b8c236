package com.qihoo.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.net.HttpRequestHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.PayService;
import standin.SdkNetService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		System.setProperty(ServerConfig.SERVER_PROPERTY, server.url());
		ModuleLauncher.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerConfig.SERVER_PROPERTY);
		PayService.USERS.clear();
		server.stop();
	}

	/** Function code 2052: the check posts to the server and calls back with its answer, wrapped. */
	@Test
	public void checkCallsBackWithTheServersAnswer() throws Exception {
		SdkNetService.REAL_NAMES.put("1001", 1);
		PayService.USERS.put("1001", "token1");
		Intent intent = new Intent().putExtra("access_token", "token1").putExtra("qihoo_user_id", "1001");
		AtomicReference<String> answer = new AtomicReference<String>();
		HttpRequestHelper.request(intent, answer::set);
		for (int i = 0; i < 500 && answer.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		JSONObject json = new JSONObject(answer.get());
		assertEquals("0", json.getString("error_code"));
		assertEquals(1, json.getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
	}

	@Test
	public void emptyTokenOrUserCallsBackWithNull() {
		AtomicReference<String> answer = new AtomicReference<String>("unset");
		HttpRequestHelper.request(new Intent().putExtra("qihoo_user_id", "1001"), answer::set);
		assertNull(answer.get());
		answer.set("unset");
		HttpRequestHelper.request(new Intent().putExtra("access_token", "token1"), answer::set);
		assertNull(answer.get());
	}
}
