package com.qihoo.gamecenter.sdk.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.domain.HostConfigResult;
import com.qihoo.gamecenter.sdk.common.domain.HostConfigUpdateTask;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest extends SdkServerTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		login("q2", "1002", "", "");
	}

	@Test
	public void deliversCodeMessageAndParsedContent() throws Exception {
		AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		new HostConfigUpdateTask(activity, (rc, msg, content) -> result.set(new Object[] {rc, msg, content})).execute();
		await(() -> result.get() != null);
		assertEquals(0, result.get()[0]);
		assertTrue(((HostConfigResult) result.get()[2]).isSuccess());
	}

	@Test
	public void anEndedLoginOpensTheContainerClearsTheCookiesAndAnswersTheCaller() throws Exception {
		QihooService.EXPIRED.add("q2");
		AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		new HostConfigUpdateTask(activity, (rc, msg, content) -> result.set(new Object[] {rc, msg, content})).execute();
		await(() -> result.get() != null);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(4010201, started.getIntExtra("action_code", 0));
		assertFalse(CurrentUser.hasCookies());
		assertFalse(((HostConfigResult) result.get()[2]).isSuccess());
	}
}
