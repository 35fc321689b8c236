package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The container with the login dispatcher: the page it shows gets back and hands its result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest extends SdkServerTest {
	@Test
	public void thePageGetsBackAndItsResultReachesTheCallbackRegisteredAsAnInt() {
		ContainerActivity.setDispatcher(new LoginDispatcher());
		AtomicReference<String> result = new AtomicReference<String>();
		int id = CallbackRegistry.register(result::set);
		Intent intent = new Intent(context, ContainerActivity.class).putExtra("function_code", 268).putExtra("callback_id", id);
		ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		assertTrue(page.findViewById(android.R.id.content) != null);
		page.onBackPressed();
		assertEquals(LoginPlugin.Results.BACK_PRESSED, result.get());
		assertTrue(page.isFinishing());
	}
}
