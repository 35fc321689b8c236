package com.qihoo.gamecenter.sdk.common.validate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest extends SdkServerTest {
	@Test
	public void keepsTheLoginCookiesAndFetchesTheSecureInfo() throws Exception {
		login("q3", "1003", "139****1111", "c@d.example");
		assertTrue(CurrentUser.hasCookies());
		assertArrayEquals(new String[] {"Q=q3", "T=tq3"}, CurrentUser.getCookies());

		AtomicReference<String> received = new AtomicReference<String>();
		CurrentUser.fetchUserSecInfo(context, "1003", new CurrentUser.UserPhoneCallback() {
			@Override
			public void onPhoneReceived(String qid) {
				received.set(qid);
			}

			@Override
			public void onPhoneUnavailable() {
				received.set("unavailable");
			}
		});
		await(() -> received.get() != null);
		assertEquals("1003", received.get());
		assertEquals("139****1111", CurrentUser.getMobile());
		assertEquals("c@d.example", CurrentUser.getSecEmail());
	}
}
