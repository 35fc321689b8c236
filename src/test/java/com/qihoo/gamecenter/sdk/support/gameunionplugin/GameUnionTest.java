package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.support.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameUnionTest extends SdkServerTest {
	private static final String PAGE = "http://union.example/gift?from=dtchajian&pname=#";

	@Test
	public void aGameUnionUrlOpensItsPageInTheContainer() {
		assertFalse(GameUnionPlugin.loadUrl(context, "http://union.example/gift"));
		assertTrue(GameUnionPlugin.loadUrl(context, PAGE));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(2088, started.getIntExtra("function_code", 0));
		assertEquals("http://union.example/gift?from=dtchajian&pname=" + context.getPackageName(), started.getStringExtra("url"));
	}

	@Test
	public void theContainerHandsThePageToThePlugin() throws Exception {
		HostActivity.handler = new GameUnionAction();
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				new Intent(context, HostActivity.class).putExtra("url", PAGE)).create().get();
		await(host::isFinishing);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(PAGE, page.getDataString());
	}
}
