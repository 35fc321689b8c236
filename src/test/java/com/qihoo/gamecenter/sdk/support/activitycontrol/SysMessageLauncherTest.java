package com.qihoo.gamecenter.sdk.support.activitycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SysMessageLauncherTest extends SdkServerTest {

	private ActivityController<HostActivity> open() {
		HostActivity.handler = new SysMessageLauncher();
		Intent intent = new Intent(context, HostActivity.class).putExtra("sysmsg_list_expand_msg", "Welcome back");
		return Robolectric.buildActivity(HostActivity.class, intent).create().visible();
	}

	@Test
	public void showsTheMessagesAndClosesOnItsButton() {
		login("q1", "1001", "", "");
		ActivityController<HostActivity> controller = open().windowFocusChanged(true);
		HostActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		SystemMessageWindow window = (SystemMessageWindow) content.getChildAt(0);
		TextView message = (TextView) ((ViewGroup) window.getChildAt(1)).getChildAt(0);
		assertEquals("Welcome back", message.getText().toString());
		assertEquals("action_no_new_system_message", shadowOf(context).getBroadcastIntents().get(0).getAction());
		View close = ((ViewGroup) window.getChildAt(0)).getChildAt(1);
		close.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutLoginTheHostCloses() {
		assertTrue(open().get().isFinishing());
	}
}
