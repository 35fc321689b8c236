package com.qihoo.gamecenter.sdk.login.plugin.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.LoginService;

@RunWith(RobolectricTestRunner.class)
public class AccountAgentTest extends LoginTestBase {
	private JSONObject login(LoginParams params) throws Exception {
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		new AccountAgent(context, new Intent()).login(new LoginResultCallback() {
			@Override
			public void onResult(JSONObject json) {
				result.set(json);
			}

			@Override
			public boolean isCancelled() {
				return false;
			}
		}, params, false, false, false);
		await(() -> result.get() != null);
		return result.get();
	}

	private static LoginParams params(int type, String username) {
		LoginParams params = new LoginParams();
		params.setLoginType(type);
		params.setUsername(username);
		return params;
	}

	@Test
	public void passwordLoginSavesTheUserAndItsToken() throws Exception {
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		LoginParams params = params(2, "alice");
		params.setPassword("wrong");
		assertEquals(5009, login(params).getInt("errno"));

		params.setPassword("secret");
		JSONObject result = login(params);
		assertEquals(0, result.getInt("errno"));
		assertEquals("at1001", result.getJSONObject("data").getString("access_token"));
		assertEquals("1001", LoginCookieUtils.getQid(context));
		assertEquals("at1001", LoginCookieUtils.getStoredUid());
		assertEquals("alice", CurrentUser.getUserName());
		UserTokenDbHelper db = UserTokenDbHelper.getInstance(context);
		assertEquals("alice", db.getAccByQt(LoginCookieUtils.getCookieString()));
	}

	@Test
	public void smsCodeRegistersAndPhoneTokenLogsIn() throws Exception {
		final AtomicReference<String> code = new AtomicReference<String>();
		new SmsCodeTask(context, "100200").fetchSmsCode(1, "13800000001", SmsCodeTask.SendMode.AlwaysSend, code::set);
		await(() -> code.get() != null);
		LoginParams register = params(5, "13800000001");
		register.setSmsCode(code.get());
		assertEquals(0, login(register).getInt("errno"));
		register.setSmsCode("000");
		assertEquals(1020206, login(register).getInt("errno"));

		LoginService.TOKENS.put("tok1", "13800000001");
		LoginParams byToken = params(3, "13800000001");
		byToken.setToken("tok1");
		JSONObject result = login(byToken);
		assertEquals(0, result.getInt("errno"));
		assertNotNull(result.getJSONObject("data").getString("access_token"));
	}
}
