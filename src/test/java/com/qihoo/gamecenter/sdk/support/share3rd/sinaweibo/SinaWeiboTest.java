package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameApp;
import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboTest extends SdkServerTest {

	@Test
	public void shareChecksTheBindingFirstThenPostsABoundUsersShare() throws Exception {
		login("q1", "1001", "", "");
		QihooService.WEIBO_BOUND.add("1001");
		QihooService.SIGNED_REQUESTS.clear();
		String[] result = new String[1];
		Intent share = new Intent().putExtra("is_in_sdk_call", true).putExtra("weibo_content", "hello");
		new SocialDispatcher().execute(context, 519, share, data -> result[0] = data);
		await(() -> result[0] != null);
		assertEquals("/11/sinaweibo/gettoken", QihooService.SIGNED_REQUESTS.get(0).get("path"));
		assertEquals(GameApp.APP_ID, QihooService.SIGNED_REQUESTS.get(0).get("appid"));
		assertEquals(1, new JSONObject(result[0]).getJSONObject("data").getInt("status"));
		assertEquals("1001 hello", String.join(" ", QihooService.WEIBO_SHARES.get(0)));
	}

	@Test
	public void bindPageShowsTheBindUrlAndBackCloses() {
		HostActivity.handler = new WeiboBindLayer();
		Intent intent = new Intent(context, HostActivity.class).putExtra("weibo_bind_url", "http://bind.example/weibo");
		HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).create().get();
		WeiBoBindView view = (WeiBoBindView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://bind.example/weibo", shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
		host.onBackPressed();
		assertEquals("null", host.result);
		assertTrue(host.isFinishing());
	}
}
