package com.qihoo.gamecenter.sdk.support.activitycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BbsLauncherTest {

	private ActivityController<HostActivity> open() {
		HostActivity.handler = new BbsLauncher();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtra("page_url", "http://bbs.example/forum-1.html");
		return Robolectric.buildActivity(HostActivity.class, intent).create();
	}

	@Test
	public void opensThePageOnFirstFocusAndBackCloses() {
		ActivityController<HostActivity> controller = open().visible().windowFocusChanged(true);
		HostActivity host = controller.get();
		BBSView view = (BBSView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://bbs.example/forum-1.html", shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
		host.onBackPressed();
		assertTrue(host.isFinishing());
	}

	@Test
	public void withoutNetworkTheHostCloses() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(open().get().isFinishing());
	}
}
