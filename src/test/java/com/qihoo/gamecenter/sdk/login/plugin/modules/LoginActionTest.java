package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.HostActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoginService;

@RunWith(RobolectricTestRunner.class)
public class LoginActionTest extends LoginTestBase {
	@Test
	public void theLoginScreenHandsTheTokenBackOrBackPressed() throws Exception {
		LoginService.USERS.put("dave", new String[] {"pw", "1004"});
		final HostActivity host = start(257);
		ViewGroup form = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		form = (ViewGroup) form.getChildAt(0);
		((EditText) form.getChildAt(0)).setText("dave");
		((EditText) form.getChildAt(1)).setText("pw");
		((Button) form.getChildAt(2)).performClick();
		await(() -> !host.results.isEmpty());
		assertEquals("at1004", new JSONObject(host.results.get(0)).getJSONObject("data").getString("access_token"));
		assertTrue(host.isFinishing());

		HostActivity back = start(258);
		back.onBackPressed();
		assertEquals(LoginPlugin.Results.BACK_PRESSED, back.results.get(0));
	}
}
