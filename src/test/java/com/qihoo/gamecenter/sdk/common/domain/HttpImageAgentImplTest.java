package com.qihoo.gamecenter.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HttpImageAgentImplTest extends SdkServerTest {

	@Before
	public void setUp() throws Exception {
		login("q1", "1001", "138****0000", "a@b.example");
	}

	@Test
	public void postsAFormReadsTheLoginRedirectAndFetchesACaptcha() throws Exception {
		HttpAgent agent = HttpImageAgentImpl.getInstance(context);
		ArrayList form = new ArrayList();
		TreeMap<String, String> signed = new TreeMap<String, String>();
		signed.put("app_key", AppInfo.getAppKey(context));
		AppInfo.addSign(signed, AppInfo.getAppSecret(context));
		form.add(new BasicNameValuePair("app_key", signed.get("app_key")));
		form.add(new BasicNameValuePair("sign", signed.get("sign")));
		JSONObject posted = new JSONObject(agent.post(form, "https://pay.mg.example/mobile/misc_config.json"));
		assertEquals(0, posted.getJSONObject("content").getInt("error_code"));

		// the sign-in server knows the user by the login cookie the agent carries
		JSONObject code = new JSONObject(agent.fetchLoginInfo("https://openapi.example/oauth2/authorize.json?state=s1", 2, false))
				.getJSONObject("content");
		assertEquals("c1001", code.getString("code"));
		assertEquals("s1", code.getString("state"));
		JSONObject token = new JSONObject(agent.fetchLoginInfo(
				"https://openapi.example/oauth2/authorize.json?response_type=token&state=s2", 3, false)).getJSONObject("content");
		assertEquals("at1001", token.getString("access_token"));
		assertEquals("3600", token.getString("expires_in"));

		JSONObject captcha = new JSONObject(agent.fetchScBitmap("https://account.example/captcha", false)).getJSONObject("content");
		assertTrue(captcha.getString("sc").startsWith("sc"));
		byte[] png = Base64.decode(captcha.getString("bitmap"), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(60, bitmap.getWidth());
	}
}
