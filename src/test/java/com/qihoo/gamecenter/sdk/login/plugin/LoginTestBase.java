package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;

import org.junit.After;
import org.robolectric.Robolectric;

import standin.LoginService;

/** The stand-in server (with the login routes) and the container activity for a function code. */
public abstract class LoginTestBase extends SdkServerTest {
	protected static HostActivity start(int functionCode) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HostActivity.class);
		intent.putExtra("function_code", functionCode);
		return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
	}

	@After
	public void clearLogins() {
		LoginService.USERS.clear();
		LoginService.SMS_CODES.clear();
		LoginService.TOKENS.clear();
		LoginService.UPLINK.clear();
		LoginService.ACTIVATION_CODES.clear();
		LoginService.ACTIVATED.clear();
		LoginService.STATS.clear();
	}
}
