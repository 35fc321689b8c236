package com.qihoo.gamecenter.sdk.social.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginResultCallbackTest {
	private static final String LOGIN_OK = "{\"errno\":0,\"data\":{\"access_token\":\"tok42\"}}";
	private final Application context = RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<String>();

	private LoginResultCallback callback(int functionCode, Intent intent) {
		return new LoginResultCallback(context, intent, functionCode, json -> results.add(json));
	}

	@Test
	public void aLoginResultMarksTheLoginCalled() {
		CurrentUser.setBindEnabled(false);
		callback(257, new Intent()).onFinished(LOGIN_OK);
		assertEquals(LOGIN_OK, results.get(0));
		assertTrue(CurrentUser.isBindEnabled());
	}

	@Test
	public void anAccountNotActivatedPassesTheActivationPageFirst() {
		CurrentUser.setUserId("player");
		Intent login = new Intent().putExtra("need_activation_code", true);
		callback(258, login).onFinished(LOGIN_OK);
		assertTrue(results.isEmpty());
		Intent page = shadowOf(context).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
		assertEquals(270, page.getIntExtra("function_code", 0));

		LoginCookieUtils.setStoredUid("tok42");
		CallbackRegistry.takeCallback(page.getLongExtra("callback_id", 0L)).onFinished("{\"activated\" : false}");
		assertEquals(LoginPlugin.Status.FAILURE, results.get(0));
		assertEquals("", LoginCookieUtils.getStoredUid());
	}
}
