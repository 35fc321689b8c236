package com.qihoo.gamecenter.sdk.login.plugin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginStatSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoginService;

@RunWith(RobolectricTestRunner.class)
public class LoginStatUtilsTest extends LoginTestBase {
	@Test
	public void loginStatsReachTheServerAndThePageStatIsSentOnce() throws Exception {
		LoginStatUtils.sendApiErrorStat(context, "5009", "http://stats.gamecenter.example/x?y=1", "bad", false);
		new LoginStatSender(context, new Intent()).sendStat("login");
		await(() -> LoginService.STATS.size() == 2 && "true".equals(ConfigUtils.getConfig(context, "login_stat_sended")));
		String stats = LoginService.STATS.toString();
		assertTrue(stats, stats.contains("/gamecenter/failedreport?{sdkver=") && stats.contains("errcode=5009"));
		assertTrue(stats, stats.contains("/system/login?{from=host, pagetype=login"));

		new LoginStatSender(context, new Intent()).sendStat("login");
		Thread.sleep(300);
		assertEquals(2, LoginService.STATS.size());
	}
}
