package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.login.plugin.HostActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WbLoginLayerTest extends LoginTestBase {
	/** Starts the authorisation (272) and hands the Weibo app's result back to the screen. */
	private static String authorize(int resultCode, Intent data) throws Exception {
		final HostActivity host = start(272);
		Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
		shadowOf(host).receiveResult(request, resultCode, data);
		await(() -> !host.results.isEmpty());
		assertTrue(host.isFinishing());
		return new JSONObject(host.results.get(0)).getString("errno");
	}

	@Test
	public void successCancelAndFailureEachReachTheCallback() throws Exception {
		assertEquals("-1", new JSONObject(start(272).results.get(0)).getString("errno"));

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(context.getPackageManager()).installPackage(weibo);
		assertEquals("1", authorize(Activity.RESULT_OK,
				new Intent().putExtra("access_token", "wbtoken").putExtra("uid", "u1").putExtra("expires_in", "3600")));
		assertEquals("wbtoken", context.getSharedPreferences("com_weibo_sdk_android", 0).getString("access_token", null));
		assertEquals("2", authorize(Activity.RESULT_CANCELED, null));
		assertEquals("-1", authorize(Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "denied")));
	}
}
