package com.qihoo.pushsdk.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
	private final int[] code = {-1};
	private final ConfigLoader.ConfigLoadListener listener =
			(entry, config, success, resultCode, flag) -> code[0] = resultCode;

	/** The dispatch URL of the first commit is blank, so the request fails: code 2. */
	@Test
	public void asksTheDispatchServerAndReportsItsFailure() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConfigLoader.getInstance(context).loadConfigure(listener, false);
		for (int i = 0; i < 50 && code[0] < 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(2, code[0]);
	}

	@Test
	public void answersOfflineAtOnce() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ConfigLoader.getInstance(context).loadConfigure(listener, false);
		assertEquals(1, code[0]);
	}
}
