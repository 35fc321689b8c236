package com.qihoo.gamecenter.sdk.social.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.PayService;
import standin.SdkNetService;

@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest extends SdkServerTest {
	private String execute(int functionCode, Intent intent) throws Exception {
		AtomicReference<String> result = new AtomicReference<String>();
		new SocialDispatcher().execute(context, functionCode, intent, result::set);
		for (int i = 0; i < 500 && result.get() == null; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		return result.get();
	}

	@Test
	public void executeHandsEachCodeToItsHandler() throws Exception {
		ModuleLauncher.init(Robolectric.buildActivity(Activity.class).setup().get());
		SdkNetService.REAL_NAMES.put("1001", 1);
		PayService.USERS.put("1001", "token1");
		Intent check = new Intent().putExtra("is_in_sdk_call", true).putExtra("access_token", "token1").putExtra("qihoo_user_id", "1001");
		assertEquals(1, new JSONObject(execute(2052, check)).getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
		assertTrue(execute(266, new Intent().putExtra("is_in_sdk_call", true)).contains("autologin"));
		assertTrue(execute(519, new Intent().putExtra("is_in_sdk_call", true)) != null);
		Intent share = new Intent().putExtra("share_type", "share2_clip_board").putExtra("share_method", "share_type_url")
				.putExtra("share_url", "http://game.example/");
		assertTrue(execute(2070, share).contains("\"state\":1"));
	}

	@Test
	public void aCallThatNeedsALoginAnswersTheErrorWithoutOne() throws Exception {
		CurrentUser.setBindEnabled(false);
		assertTrue(execute(2052, new Intent().putExtra("access_token", "token1")).contains("尚未调用登录接口"));
	}

	@Test
	public void eachPageCodeOpensItsPageInTheContainerAndTheCallbackIdComesBack() {
		ContainerActivity.setDispatcher(new SocialDispatcher());
		login("q1", "1001", "13800000000", "a@b.c");
		for (int code : new int[] {2049, 2050, 2057, 2068, 2071, 2081, 2088, 2090}) {
			ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, container(code, null)).setup();
			ViewGroup content = page.get().findViewById(android.R.id.content);
			assertTrue("page of " + code, content.getChildCount() > 0);
			page.pause().stop().destroy();
		}
		// the functions with no page in the first commit close at once with an empty result
		for (int code : new int[] {2059, 2072, 2073, 2074, 2087}) {
			AtomicReference<String> result = new AtomicReference<String>("none");
			ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, container(code, result)).setup().get();
			assertEquals(null, result.get());
			assertTrue(page.isFinishing());
		}
		AtomicReference<String> result = new AtomicReference<String>();
		Intent share = container(2069, result).putExtra("share_type", "share2_clip_board")
				.putExtra("share_method", "share_type_url").putExtra("share_url", "http://game.example/");
		ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, share).setup().get();
		assertTrue(result.get().contains("\"state\":1"));
		assertTrue(page.isFinishing());
	}

	/** The container's intent for the code, with the callback registered as some callers do (an int id). */
	private Intent container(int code, AtomicReference<String> result) {
		Intent intent = new Intent(context, ContainerActivity.class).putExtra("function_code", code).putExtra("is_in_sdk_call", true)
				.putExtra("url", "http://game.example/");
		return result == null ? intent : intent.putExtra("callback_id", CallbackRegistry.register(result::set));
	}
}
