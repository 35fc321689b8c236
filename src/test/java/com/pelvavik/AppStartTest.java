package com.pelvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.JkyxActivity;
import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;
import com.pelvavik.mmm.MainActivity;
import com.pelvavik.utils.AdUtils;
import com.pelvavik.utils.PayUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The app's start: splash, then the game activity with the channel SDK. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		ShadowLog.stream = System.out;
		server = StandInServer.start(0);
		Constants.SDK_AD_URL = server.url() + "/ad/switch?p=";
		Constants.SDK_ADIT_PARAM_URL = server.url() + "/ad/param?p=";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void splashForwardsToTheGameWhichStartsTheChannelSdk() throws Exception {
		JkyxActivity splash = Robolectric.buildActivity(JkyxActivity.class).setup().get();
		View content = splash.findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ImageView);
		assertEquals("com.pelvavik.channel.QihuChannelSdk", Utils.getConfigMapValStr("M_CCLS"));

		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity activity = game.get();
		ChannelSdkInterface sdk = ChannelSdkInterface.getInstance(activity);
		assertNotNull(sdk);
		assertEquals(Utils.getConfigMapValStr("M_CCLS"), sdk.getClass().getName());
		assertSame(activity, AdUtils.activity);
		assertSame(activity, PayUtils.activity);
		// onResume reaches the channel SDK, which hides the navigation keys.
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		game.pause().stop().destroy();
	}
}
