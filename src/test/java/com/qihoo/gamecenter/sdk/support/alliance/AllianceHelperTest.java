package com.qihoo.gamecenter.sdk.support.alliance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllianceHelperTest {

	@Test
	public void startsTheAllianceAndWakesTheAlliedServices() {
		Application context = RuntimeEnvironment.getApplication();
		AllianceHelper.startAll(context);
		Intent store = shadowOf(context).getNextStartedService();
		Intent guard = shadowOf(context).getNextStartedService();
		Intent union = shadowOf(context).getNextStartedService();
		assertEquals("com.qihoo.express.mini.service.DaemonCoreService", store.getComponent().getClassName());
		assertEquals(2000, store.getIntExtra("startType", 0));
		assertEquals(6, guard.getIntExtra("p_from", 0));
		assertEquals(1000, union.getIntExtra("startType", 0));
	}
}
