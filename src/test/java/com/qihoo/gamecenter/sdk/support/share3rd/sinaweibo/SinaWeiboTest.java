package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameApp;
import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboTest extends SdkServerTest {

	@Test
	public void shareChecksTheBindingFirst() throws Exception {
		QihooService.SIGNED_REQUESTS.clear();
		String[] result = new String[1];
		new SinaWeiboShareTask(context).execute(context, new Intent().putExtra("content", "hello"), data -> result[0] = data);
		await(() -> result[0] != null);
		assertEquals("/11/sinaweibo/gettoken", QihooService.SIGNED_REQUESTS.get(0).get("path"));
		assertEquals(GameApp.APP_ID, QihooService.SIGNED_REQUESTS.get(0).get("appid"));
		// the stand-in's plain reply can't be read, so the share stops there
		assertEquals(1, QihooService.SIGNED_REQUESTS.size());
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
