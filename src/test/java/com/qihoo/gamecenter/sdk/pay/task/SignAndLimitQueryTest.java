package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class SignAndLimitQueryTest extends PayServerTest {
	@Test
	public void withholdingSignStatusGivesTheSignUrlUntilSigned() throws Exception {
		LoginCookieUtils.setStoredUid("at1");
		ZfbdkStatusTask.ZfbdkStatusResult unsigned = (ZfbdkStatusTask.ZfbdkStatusResult) run(cb -> new ZfbdkStatusTask(activity, cb), "u1")[2];
		assertTrue(unsigned.isSuccess());
		assertEquals("https://alipay.example/sign?user=u1", unsigned.getSignUrl());
		assertEquals("au1", unsigned.getAccountId());

		PayService.DAIKOU_SIGNED.put("u1", true);
		ZfbdkStatusTask.ZfbdkStatusResult signed = (ZfbdkStatusTask.ZfbdkStatusResult) run(cb -> new ZfbdkStatusTask(activity, cb), "u1")[2];
		assertEquals("", signed.getSignUrl());
		LoginCookieUtils.setStoredUid("");
	}

	@Test
	public void riskLimitQueryGivesTheLimitAndItsAllowedAmounts() throws Exception {
		PayService.LIMITS.put("u1", new long[] {50000, 1});
		QueryRiskLimitTask.QueryRiskLimitResult limit = (QueryRiskLimitTask.QueryRiskLimitResult) run(cb -> new QueryRiskLimitTask(activity, cb), "u1", "at1", "0")[2];
		assertTrue(limit.isSuccess());
		assertEquals(50000L, limit.getPinAmount());
		assertTrue(limit.isLimitOn());
		assertArrayEquals(new long[] {0, 20000, 50000}, limit.getValidAmounts());
	}
}
