package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.zentero.qcoinpay.QcoinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;
import standin.QcoinService;

@RunWith(RobolectricTestRunner.class)
public class LimitAndPasswordTest extends PayServerTest {
	@Test
	public void riskLimitIsSetOnlyToAnAllowedAmount() throws Exception {
		Object[] set = run(cb -> new SetRiskLimitTask(activity, cb), "u1", "at1", "50000");
		assertTrue(((SetRiskLimitTask.SetRiskLimitResult) set[2]).isSuccess());
		assertEquals(50000L, PayService.LIMITS.get("u1")[0]);

		Object[] refused = run(cb -> new SetRiskLimitTask(activity, cb), "u1", "at1", "12345");
		assertFalse(((SetRiskLimitTask.SetRiskLimitResult) refused[2]).isSuccess());
	}

	@Test
	public void mobilePasswordStateAndItsNoPasswordLimit() throws Exception {
		Object[] none = run(cb -> new QueryMobilePwdTask(activity, cb), "u1");
		assertFalse(((QueryMobilePwdTask.Result) none[2]).isMobilePwdSet());
		Object[] refused = run(cb -> new SetMobilePayPwdLimitTask(activity, cb), "u1", "at1", "20000", "1", "pt");
		assertFalse(((SetMobilePayPwdLimitTask.Result) refused[2]).isSuccess());

		PayService.MOBILE_PWD.put("u1", true);
		assertTrue(((QueryMobilePwdTask.Result) run(cb -> new QueryMobilePwdTask(activity, cb), "u1")[2]).isMobilePwdSet());
		Object[] set = run(cb -> new SetMobilePayPwdLimitTask(activity, cb), "u1", "at1", "20000", "1", "pt");
		assertTrue(((SetMobilePayPwdLimitTask.Result) set[2]).isSuccess());
		assertEquals(1L, PayService.LIMITS.get("u1")[1]);
	}

	@Test
	public void verifyMobilePwdReportsTheTokenOrTheServersCode() throws Exception {
		QcoinUtil.SERVER = System.getProperty(ServerConfig.SERVER_PROPERTY);
		QcoinService.Account account = new QcoinService.Account();
		account.mobileSec = "sec6";
		QcoinService.ACCOUNTS.put("u1", account);
		try {
			Listener listener = new Listener();
			new VerifyMobilePwd(activity).verifyPayPassword(payIntent("600").putExtra("pay_pwd", "sec6"), listener);
			await(() -> listener.heard.size() == 2);
			assertEquals("start", listener.heard.get(0));
			assertTrue(listener.heard.get(1).startsWith("status VERIFY_MOBILE_PAY_PWD_SUCCESS null "));

			Listener wrong = new Listener();
			new VerifyMobilePwd(activity).verifyPayPassword(payIntent("600").putExtra("pay_pwd", "bad"), wrong);
			await(() -> wrong.heard.size() == 2);
			assertTrue(wrong.heard.get(1).startsWith("status MOBILE_PAY_PWD_ERROR "));
		} finally {
			QcoinService.ACCOUNTS.remove("u1");
		}
	}
}
