package com.qihoo.gamecenter.sdk.support.wxlogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXLoginHelperTest {

	@Test
	public void loginWithoutWeChatEndsInItsCallback() {
		Application context = RuntimeEnvironment.getApplication();
		WXLoginHelper helper = new WXLoginHelper();
		helper.start(context);
		LoginResult[] result = new LoginResult[1];
		helper.login(context, r -> result[0] = r);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, result[0].loginResCode);
		assertEquals("未检测到微信客户端，请安装后重试~", result[0].loginToastTxt);
	}
}
