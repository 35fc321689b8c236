package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.qihoo.gamecenter.sdk.support.HostActivity;
import com.qihoo.qpush.report.storage.PreferenceUtil;
import com.qihoo.sdk.report.file.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

// A sandbox of its own (its looper mode differs): the share reports start the statistics library, which
// keeps the first test's Application in static state, and UploadTimerTest needs to start it itself.
@LooperMode(LooperMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void keepTheReports() {
		// the host's manual-upload setting: the share reports are stored, and no upload timer outlives the test
		PreferenceUtil.putValue(context, "ManualMode", true);
	}

	@After
	public void stopTheStatisticsTimer() {
		// the share reports arm the statistics library's upload timer, which outlives the test
		CommonUtil.flushReports(context);
	}

	private static Intent share(String type, String method) {
		return new Intent().putExtra("share_key", "k1").putExtra("share_type", type).putExtra("share_method", method)
				.putExtra("share_url", "http://game.example/p").putExtra("share_title", "My game");
	}

	@Test
	public void sharesToTheSharerOfItsType() throws Exception {
		String[] result = new String[1];
		new ShareAction().execute(context, share("share2_clip_board", "share_type_url"), data -> result[0] = data);
		assertEquals(1, new JSONObject(result[0]).getInt("state"));
		ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
		assertEquals("My game http://game.example/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		new ShareAction().execute(context, share("share2_qq_friends", "share_type_url"), data -> result[0] = data);
		assertEquals("未安装分享应用", new JSONObject(result[0]).getString("share_result_msg"));
		new ShareAction().execute(context, share("share2_nowhere", "share_type_url"), data -> result[0] = data);
		assertEquals("分享类型有误", new JSONObject(result[0]).getString("share_result_msg"));
	}

	@Test
	public void theHostWaitsForQQsAnswer() {
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "com.tencent.mobileqq.ShareActivity";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq"), qq);
		HostActivity.handler = new ShareHandler();
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
				share("share2_qq_qzone", "share_type_url").setClass(context, HostActivity.class)).create();
		HostActivity host = controller.get();
		Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		shadowOf(host).receiveResult(sent, Activity.RESULT_OK, null);
		assertTrue(host.result.contains("分享成功"));
		assertTrue(host.isFinishing());
	}
}
