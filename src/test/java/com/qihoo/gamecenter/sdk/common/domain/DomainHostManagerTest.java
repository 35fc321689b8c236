package com.qihoo.gamecenter.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class DomainHostManagerTest extends SdkServerTest {
	/** The manager is one per process: a request that failed in an earlier test made it on that test's context. */
	@Before
	public void newManager() throws Exception {
		Field instance = DomainHostManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void updateHostsStoresTheServersTableAndAnswersFromIt() throws Exception {
		QihooService.HOSTS.put("localhost", "127.0.0.2");
		DomainHostManager manager = DomainHostManager.getInstance(context);
		manager.updateHosts();
		await(() -> !PrefUtils.getString(context, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		await(() -> "127.0.0.2".equals(manager.getHostIp("http://localhost/a")));

		// localhost resolves to 127.0.0.1, which the table doesn't hold
		assertTrue(manager.isHijacked("http://localhost/a"));
		assertFalse(manager.isHijacked("http://unknown.example/a"));
		assertEquals(null, manager.getHostIp("http://unknown.example/a"));
	}
}
