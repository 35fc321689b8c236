package com.qihoo.gamecenter.sdk.suspend.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallbackHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class SuspendServiceManagerTest extends SdkServerTest {

	@Before
	@After
	public void stopIcon() {
		SuspendServiceManager.getInstance(context).stop();
		QihooService.FLOAT_MENUS.clear();
	}

	@Test
	public void showsTheIconWithItsMenuAndMarksItWhenNewsArrive() throws Exception {
		QihooService.FLOAT_MENUS.put(context.getPackageName(), List.of("{\"id\":\"g1\",\"type\":\"float_personal\",\"name\":\"我的\"}"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SuspendServiceManager.getInstance(context).onCreate(activity);
		TextView item = null;
		for (int i = 0; i < 300 && item == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			item = find(activity.findViewById(android.R.id.content), "我的");
		}
		assertTrue("menu item from the server shown", item != null);
		assertFalse(FloatingIconCallbackHelper.getInstance(activity).hasNewMessage());

		// the manager is one per process: its receivers are on the context it was first made with
		SuspendServiceManager.getInstance(context).hostContext.sendBroadcast(new Intent("action_receive_new_system_message").putExtra("packagename", context.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertTrue(FloatingIconCallbackHelper.getInstance(activity).hasNewMessage());
		assertTrue(SuspendServiceManager.getInstance(context).isFloatMsgShown());
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
