package com.pelvavik.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdSwitchService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configAssetGivesStringsAndArraysByKey() throws Exception {
		pointAt("http://127.0.0.1:" + closedPort());
		Utils.initConfig(context);
		assertEquals("com.pelvavik.channel.QihuChannelSdk", Utils.getConfigMapValStr("M_CCLS"));
		assertEquals("1001", Utils.getConfigMapValStr("G_ID"));
		assertArrayEquals(new String[] {"6", "12", "30"}, (String[]) Utils.getConfigMapValObj("GOODS_PRICES"));
		assertEquals("130金币", Utils.getConfigMapValStrArry("GOODS_NAME", 1));
		assertNull(Utils.getConfigMapValStrArry("GOODS_NAME", 3));
		assertNull(Utils.getConfigMapValStr("NO_SUCH_KEY"));
	}

	@Test
	public void remoteSwitchesAndAdParamsComeFromTheServer() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			AdSwitchService.SWITCHES.put("1001/360", "1,0,1,1,0,1,0,1,1");
			AdSwitchService.PARAMS.put("1001/360", "5000,15000,100");
			pointAt(server.url());
			Constants.IS_AUTO_VIDEO = null;
			Utils.initConfig(context);
			await(() -> "1".equals(Constants.IS_AUTO_VIDEO) && Utils.getAdBannerTime() == 15000);
			assertEquals("1", Constants.IS_OPEN_AD);
			assertEquals("0", Constants.IS_OPEN_INTERSTITIAL_AD);
			assertEquals("1", Constants.IS_FULL_SCREEN_CLICK);
			assertEquals("0", Constants.IS_CLOSE_CNIAD_OPEN_OTHERIAD);
			assertEquals("1", Constants.IS_FIRST_OTHER_BANNER_AD);
			assertEquals(5000, Utils.getAdIntervalTime());
			assertEquals(1, Utils.getIsAutoVideo());
		} finally {
			AdSwitchService.SWITCHES.clear();
			AdSwitchService.PARAMS.clear();
			server.stop();
		}
	}

	@Test
	public void withoutTheServerTheConfigsAdParamsStand() throws Exception {
		pointAt("http://127.0.0.1:" + closedPort());
		Constants.IS_OPEN_AD = null;
		Constants.IS_AUTO_VIDEO = "1";
		Utils.initConfig(context);
		await(() -> Utils.getAdIntervalTime() == 30000 && Utils.getAdBannerTime() == 20000);
		Thread.sleep(200);
		assertNull(Constants.IS_OPEN_AD);
		// the config has no auto-video share: auto video stays off even when switched on
		assertEquals(0, Utils.getIsAutoVideo());
	}

	private static void pointAt(String url) {
		Constants.SDK_AD_URL = url + "/ad/switch?p=";
		Constants.SDK_ADIT_PARAM_URL = url + "/ad/param?p=";
	}

	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			if (i == 500) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
