package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;
import com.qihoo.gamecenter.sdk.login.plugin.request.UpLineSmsRegister;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.LoginService;

/** The uplink SMS reaches the stand-in as the carrier would hand it on; the poll then finds it. */
@RunWith(RobolectricTestRunner.class)
public class UpLineSmsTest extends LoginTestBase {
	private static String awaitSms(String operation) throws Exception {
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await(() -> sms.getLastSentTextMessageParams() != null && sms.getLastSentTextMessageParams().getText().startsWith(operation));
		return sms.getLastSentTextMessageParams().getText();
	}

	@Test
	public void bindSendsTheSmsAndPollsUntilTheServerHasIt() throws Exception {
		final AtomicReference<Map<String, Object>> result = new AtomicReference<Map<String, Object>>();
		new UpLineSmsBind().start(context, new Intent(), result::set);
		String text = awaitSms("BDSJ##");
		LoginService.receiveSms("13800000002", text);
		await(() -> result.get() != null);
		JSONObject json = new JSONObject((String) result.get().get("result"));
		assertEquals("yes", json.getString("isBindSuccess"));
		assertEquals(text.split("##")[1], json.getString("randcode"));
	}

	/** Runs in real time: the poll gives up 30 s after the send. */
	@Test
	public void bindTimesOutAfter30sWithoutTheSms() throws Exception {
		final AtomicReference<Map<String, Object>> result = new AtomicReference<Map<String, Object>>();
		long start = System.currentTimeMillis();
		new UpLineSmsBind().start(context, new Intent(), result::set);
		while (result.get() == null && System.currentTimeMillis() - start < 40000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(System.currentTimeMillis() - start >= 30000);
		assertEquals(9999, new JSONObject((String) result.get().get("result")).getInt("errno"));
	}

	@Test
	public void registerSendsTheSmsAndPollsForTheDeviceToken() throws Exception {
		shadowOf(context).grantPermissions(Manifest.permission.SEND_SMS);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicReference<Map> result = new AtomicReference<Map>();
		new UpLineSmsRegister().start2(activity, new Intent(), result::set);
		String text = awaitSms("auto##");
		LoginService.receiveSms("13800000003", text);
		await(() -> result.get() != null);
		JSONObject json = new JSONObject((String) result.get().get("result"));
		assertEquals(0, json.getInt("errno"));
		assertEquals("13800000003", LoginService.TOKENS.get(json.getString("devicetoken")));
	}
}
