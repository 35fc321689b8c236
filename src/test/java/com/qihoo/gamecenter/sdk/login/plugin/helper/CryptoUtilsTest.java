package com.qihoo.gamecenter.sdk.login.plugin.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void theContainerFindsTheCallerCallbackByItsId() {
		IDispatcherCallback callback = json -> { };
		CryptoUtils.invokeSdkActivity(context, new Intent().putExtra("function_code", 257), callback);
		Intent started = shadowOf(context).getNextStartedActivity();
		assertSame(callback, CallbackRegistry.getCallback(started.getLongExtra("callback_id", 0L)));
	}

	@Test
	public void oneKeyLoginTurnedOffIsOff() {
		LoginConfigHelper.setOneKeyLoginOff(context, true);
		assertFalse(LoginConfigHelper.isOneKeyLoginEnabled(context));
		LoginConfigHelper.setOneKeyLoginOff(context, false);
		assertTrue(LoginConfigHelper.isOneKeyLoginEnabled(context));
	}
}
