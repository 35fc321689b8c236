package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.qihoo.gamecenter.gamepush.notification.b.PushSoundsDownloadTask;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePushProcessorTest extends SdkServerTest {
	private final List<String> reports = new ArrayList<String>();
	private final ModuleLauncher.ReportListener listener = new ModuleLauncher.ReportListener() {
		@Override
		public void report(Context context, String key, long value, HashMap<String, String> content) {
			reports.add(key + ":" + value);
		}

		@Override
		public void report(Context context, String key, HashMap<String, String> content) {
			reports.add(key);
		}
	};

	private String push(String id) {
		return "{\"push_id\":\"" + id + "\",\"push_type\":1,\"version\":1,\"title\":\"Hello\",\"description\":\"New level\","
				+ "\"icon\":\"" + System.getProperty("qihoo.server") + "/captcha\"}";
	}

	@Test
	public void aPushBecomesANotification() throws Exception {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		new GamePushProcessor().handlePush(context, "m1", push("p1"), true, listener);
		await(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New level", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(reports.contains("p1:2"));

		new GamePushProcessor().handlePush(context, "m3", push("p3").replace("\"Hello\"", "\"Gift 100%\",\"push_force\":1"), true, listener);
		await(() -> shadowOf(manager).size() == 2);
		assertEquals("Gift 100%", shadowOf(manager).getAllNotifications().get(1).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void stopsWhenNotificationsAreOff() throws Exception {
		shadowOf(context.getSystemService(AppOpsManager.class)).setMode(11, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
		new GamePushProcessor().handlePush(context, "m2", push("p2"), true, listener);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
		assertEquals(List.of("p2:110", "p2:1", "360pushsdk_prefix_receive", "p2:5", "360pushsdk_prefix_showed_failed"), reports);
	}

	@Test
	public void soundIsCached() throws Exception {
		String[] path = new String[1];
		new PushSoundsDownloadTask(context, ".mp3", p -> path[0] = p).execute(System.getProperty("qihoo.server") + "/captcha");
		await(() -> path[0] != null);
		assertTrue(path[0].contains(File.separator + "pushsdk" + File.separator) && path[0].endsWith(".mp3"));
		assertTrue(new File(path[0]).length() > 0);

		// a download that left an empty file is fetched again
		new java.io.FileOutputStream(path[0]).close();
		String empty = path[0];
		path[0] = null;
		new PushSoundsDownloadTask(context, ".mp3", p -> path[0] = p).execute(System.getProperty("qihoo.server") + "/captcha");
		await(() -> path[0] != null);
		assertEquals(empty, path[0]);
		assertTrue(new File(path[0]).length() > 0);
	}
}
