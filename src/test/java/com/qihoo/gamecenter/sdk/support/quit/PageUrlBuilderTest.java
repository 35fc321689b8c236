package com.qihoo.gamecenter.sdk.support.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class PageUrlBuilderTest extends SdkServerTest {
	@Test
	public void userConfigIsPostedSignedAndEncrypted() throws Exception {
		QihooService.SIGNED_REQUESTS.clear();
		login("q1", "1001", "", "");
		boolean[] done = new boolean[1];
		String[] config = {"unset"};
		PageUrlBuilder.prefetchMessageConfig(context, "1001", false, data -> {
			config[0] = data;
			done[0] = true;
		});
		await(() -> done[0]);
		Map<String, String> request = QihooService.SIGNED_REQUESTS.get(0);
		assertEquals("/mobile/user_config_v3", request.get("path"));
		assertFalse(request.get("k").isEmpty());
		assertFalse(request.get("d").isEmpty());
		// the stand-in's config, encrypted with the request's key, is stored
		assertEquals(300, new JSONObject(config[0]).getJSONObject("module_config").getJSONObject("switch").getJSONObject("message").getInt("min_interval"));
		assertTrue(PageUrlBuilder.isMessageEnabled(context));
		assertEquals(300000, PageUrlBuilder.getMessageMinInterval(context));
		assertEquals(600000, PageUrlBuilder.getMessageMaxInterval(context));
	}
}
