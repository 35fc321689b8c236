package com.qihoo.gamecenter.sdk.support.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;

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
		// the stand-in can't encrypt its reply for the request's key: nothing is stored, the getters keep their defaults
		assertEquals(null, config[0]);
		assertTrue(PageUrlBuilder.isMessageEnabled(context));
		assertEquals(600000, PageUrlBuilder.getMessageMinInterval(context));
	}
}
