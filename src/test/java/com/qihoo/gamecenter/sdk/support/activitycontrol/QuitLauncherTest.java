package com.qihoo.gamecenter.sdk.support.activitycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.QihooService;

@RunWith(RobolectricTestRunner.class)
public class QuitLauncherTest extends SdkServerTest {

	private HostActivity open() {
		HostActivity.handler = new QuitLauncher();
		return Robolectric.buildActivity(HostActivity.class, new Intent(context, HostActivity.class)).create().get();
	}

	@Test
	public void showsTheQuitPageFetchesTheNextActivityAndBackGoesOn() throws Exception {
		QihooService.SIGNED_REQUESTS.clear();
		HostActivity host = open();
		await(() -> QihooService.SIGNED_REQUESTS.size() == 1);
		assertEquals("/9/popup/onexit", QihooService.SIGNED_REQUESTS.get(0).get("path"));
		await(() -> new File(PageUrlBuilder.getPicturePath()).length() > 0);
		host.onBackPressed();
		assertEquals("{\"quit\":false}", host.result);
		assertTrue(host.isFinishing());
	}

	@Test
	public void theQuitButtonQuits() {
		HostActivity host = open();
		QuitView view = (QuitView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		view.getChildAt(view.getChildCount() - 2).performClick();
		assertEquals("{\"quit\":true}", host.result);
		assertTrue(host.isFinishing());
	}
}
