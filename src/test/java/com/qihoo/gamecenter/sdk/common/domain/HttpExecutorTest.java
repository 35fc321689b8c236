package com.qihoo.gamecenter.sdk.common.domain;

import static org.junit.Assert.assertEquals;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** Both transports, the Apache one (this package) and the OkHttp one, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest extends SdkServerTest {
	@Test
	public void apacheExecutorGetsAndPostsAndWrapsTheReply() throws Exception {
		HttpExecutor executor = HttpExecutor.getInstance(context);
		JSONObject get = new JSONObject(executor.get("https://account.example/api.php?method=CommonAccount.getUserInfo"));
		assertEquals(0, get.getInt("error_code"));
		assertEquals(5010, get.getJSONObject("content").getInt("errno"));

		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("app_key", "k"));
		JSONObject post = new JSONObject(executor.postForm("https://pay.mg.example/mobile/misc_config.json", form));
		assertEquals(1, post.getJSONObject("content").getInt("error_code"));
	}

	@Test
	public void okHttpExecutorGetsAndPostsAndWrapsTheReply() throws Exception {
		com.qihoo.gamecenter.sdk.common.http.HttpExecutor executor = new com.qihoo.gamecenter.sdk.common.http.HttpExecutor(context);
		JSONObject get = new JSONObject(executor.syncGet5("https://account.example/api.php?method=CommonAccount.getUserInfo", null));
		assertEquals(0, get.getInt("error_code"));
		assertEquals(5010, get.getJSONObject("content").getInt("errno"));

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("app_key", AppInfo.getAppKey(context));
		AppInfo.addSign(form, AppInfo.getAppSecret(context));
		JSONObject post = new JSONObject(executor.syncPost5("https://pay.mg.example/mobile/misc_config.json", form, null));
		assertEquals(0, post.getJSONObject("content").getInt("error_code"));
	}
}
