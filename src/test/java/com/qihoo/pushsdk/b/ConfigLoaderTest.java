package com.qihoo.pushsdk.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
	/**
	 * Offline it answers code 1 at once; online it asks the dispatch server, whose URL is blank in
	 * the first commit, so the request fails: code 2.
	 */
	@Test
	public void answersOfflineElseAsksTheDispatchServer() throws Exception {
		final int[] code = {-1};
		ConfigLoader.ConfigLoadListener listener = (entry, config, success, resultCode, flag) -> code[0] = resultCode;
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ConfigLoader.getInstance(context).loadConfigure(listener, false);
		assertEquals(1, code[0]);

		shadowOf(cm).setActiveNetworkInfo(online);
		code[0] = -1;
		ConfigLoader.getInstance(context).loadConfigure(listener, false);
		for (int i = 0; i < 50 && code[0] < 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(2, code[0]);
	}
}
