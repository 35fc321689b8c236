package com.qihoo.gamecenter.sdk.login.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginAction;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModuleAction;
import com.qihoo.gamecenter.sdk.login.plugin.weibo.WbLoginLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginDispatcherTest extends LoginTestBase {
	@Test
	public void startOutSdkRoutesEachScreenCodeAndDropsADuplicateStart() {
		assertSame(LoginAction.class, start(257).control.getClass().getEnclosingClass());
		assertSame(LoginModuleAction.class, start(263).control.getClass().getEnclosingClass());
		assertSame(ActivationCodeLayer.class, start(270).control.getClass().getEnclosingClass());
		assertSame(WbLoginLayer.class, start(272).control.getClass().getEnclosingClass());
		for (int code : new int[] {259, 260, 269, 271}) {
			HostActivity page = start(code);
			assertTrue(page.isFinishing());
			assertEquals("the caller hears an empty result", Arrays.asList((String) null), page.results);
		}
		HostActivity first = start(258);
		HostActivity second = start(258);
		assertFalse(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	private String execute(int code) throws Exception {
		final AtomicReference<String> result = new AtomicReference<String>();
		new LoginDispatcher().execute(context, code, new Intent().putExtra("function_code", code), result::set);
		await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void theRealNameCheckAnswersWithoutAToken() {
		final AtomicBoolean called = new AtomicBoolean();
		new LoginDispatcher().execute(context, 2052, new Intent().putExtra("function_code", 2052), json -> called.set(true));
		assertTrue(called.get());
	}

	@Test
	public void autoLoginAnswersFromTheLocalStoreOrFalseWithoutNetwork() throws Exception {
		assertEquals("{\"errno\":0, \"autologin\":\"false\"}", execute(266));

		LoginCookieUtils.setCookieString("Q=q1;T=t1;");
		UserTokenDbHelper.getInstance(context).addAccount("bob", "at1", "Q=q1;T=t1;", "{}");
		assertEquals("{\"errno\":0, \"autologin\":\"true\"}", execute(266));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
					NetworkInfo.State.DISCONNECTED));
		}
		assertEquals("{\"errno\":0, \"autologin\":\"false\"}", execute(266));
	}
}
