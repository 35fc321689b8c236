package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleHandlersTest {
	@Test
	public void everyNameOfTheJobReachesTheOneAHandlerWrites() {
		List<String> seen = new ArrayList<String>();
		ModuleHandlers.Dispatcher checker = new ModuleHandlers.Dispatcher() {
			@Override
			public void check(Context context, Intent intent, IDispatcherCallback callback) {
				callback.onFinished("checked");
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		checker.execute(context, new Intent(), seen::add);
		checker.startShare(context, new Intent(), seen::add);
		assertEquals(List.of("checked", "checked"), seen);
	}

	@Test
	public void aCallbackRegisteredUnderAnIntIdIsFoundByItsLongAndTakenOnce() {
		IDispatcherCallback callback = json -> { };
		int id = CallbackRegistry.register(callback);
		assertSame(callback, CallbackRegistry.getCallback((long) id));
		assertSame(callback, CallbackRegistry.takeCallback(id));
		assertNull(CallbackRegistry.getCallback(id));
	}
}
