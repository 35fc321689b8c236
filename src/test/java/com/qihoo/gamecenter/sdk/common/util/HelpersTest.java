package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import standin.GameApp;
import standin.QihooService;

/** The helpers the rest of the SDK stands on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends SdkServerTest {
	@Test
	public void appInfoSignsIntoTheMapAndKnowsTheNoLoginFunctions() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("b", "2");
		params.put("a", "1");
		String query = AppInfo.signParams(params, "secret");
		String sign = HashUtil.md5Hex("1#2#secret").toLowerCase();
		assertEquals("a=1&b=2&sign=" + sign, query);
		assertEquals(sign, params.get("sign"));
		assertEquals(GameApp.APP_KEY, AppInfo.getAppKey(context));
		assertTrue(AppInfo.checkFunction(257));
		assertFalse(AppInfo.checkFunction(1025));
	}

	@Test
	public void desRoundTripHashesAndPrefs() {
		String encrypted = EncryptUtil.encrypt("{\"qid\":1}", "k1234567");
		assertNotEquals("{\"qid\":1}", encrypted);
		assertEquals("{\"qid\":1}", EncryptUtil.decrypt(encrypted, "k1234567"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc").toLowerCase());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new java.math.BigInteger(1, HashUtil.md5String("abc").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))));
		PrefUtils.put(context, "n", 7);
		assertEquals(7, PrefUtils.getInt(context, "n"));
		assertEquals("d", PrefUtils.getStringOrDefault(context, "missing", "d"));
		assertTrue(NetworkTools.isNetworkConnected(context));
	}

	@Test
	public void heartbeatPostsTheGamesParams() throws Exception {
		HeartbeatManager.uploadPaymentHeartbeat(context);
		await(() -> !QihooService.HEARTBEATS.isEmpty());
		assertTrue(QihooService.HEARTBEATS.get(0).startsWith("type=pay&appkey=" + GameApp.APP_KEY));
	}

	@Test
	public void webViewGetsTheLoginCookiesOnlyForTrustedHosts() {
		String[] cookies = {"Q=q9", "T=t9"};
		assertTrue(WebViewUtil.syncCookies(context, "https://i.360.cn/page", cookies, null, "/", null));
		assertTrue(WebViewUtil.getCookie("https://i.360.cn/page").contains("Q=q9"));
		assertFalse(WebViewUtil.syncCookies(context, "https://other.example/page", cookies, null, "/", null));
		PrefUtils.putString(context, "qtWhiteList", "[\"other.example\"]");
		assertTrue(WebViewUtil.syncCookies(context, "https://other.example/page", cookies, null, "/", null));
	}
}
