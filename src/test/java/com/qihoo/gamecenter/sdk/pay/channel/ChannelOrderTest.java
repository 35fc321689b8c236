package com.qihoo.gamecenter.sdk.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.zentero.qcoinpay.QcoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;
import standin.QcoinService;

@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest extends PayServerTest {
	@Test
	public void withholdingSignStartsForAnUnsignedUserAndPaysASignedOne() throws Exception {
		APayContainer container = new APayContainer();
		Listener listener = new Listener();
		new AliPayQuick(container, activity, payIntent("600"), listener, true, "").startDaikouPay();
		await(() -> !listener.heard.isEmpty());
		String orderId = listener.heard.get(0).substring("sign ".length());
		assertEquals("ZFB_DAIKOU", PayService.ORDERS.get(orderId).bankCode);
		assertTrue(container.isSigning());

		PayService.DAIKOU_SIGNED.put("u1", true);
		Listener signed = new Listener();
		new AliPayQuick(container, activity, payIntent("600"), signed, false, "").startDaikouPay();
		await(() -> !signed.heard.isEmpty());
		assertTrue(signed.heard.get(0).startsWith("result SUCCESS o"));
	}

	@Test
	public void qcoinOrderPaysFromTheBalanceOrOpensTheQcoinScreenWithItsToken() throws Exception {
		QcoinService.Account account = new QcoinService.Account();
		account.balance = 100;
		QcoinService.ACCOUNTS.put("u1", account);
		try {
			Listener declined = new Listener();
			new QcoinPay(activity, payIntent("600"), declined).startQcoinPay();
			await(() -> !declined.heard.isEmpty());
			assertEquals("result ORDER_FAILURE  declined", declined.heard.get(0));
			Listener tooLow = new Listener();
			new QcoinPay(activity, payIntent("12000"), tooLow).startQcoinPay();
			await(() -> !tooLow.heard.isEmpty());
			assertEquals("result ORDER_FAILURE  balance too low", tooLow.heard.get(0));

			QcoinService.paid = true;
			Listener listener = new Listener();
			new QcoinPay(activity, payIntent("600"), listener).startQcoinPay();
			await(() -> !listener.heard.isEmpty());
			assertTrue(listener.heard.get(0).startsWith("result SUCCESS o"));
			assertEquals(94, account.balance, 0);

			account.payPwd = "abc123";
			PrefUtils.putInt(activity, "pay_pwd_switch", 0);
			PrefUtils.putInt(activity, "qcoin_pwd_switch", 1);
			Listener withPwd = new Listener();
			new QcoinPay(activity, payIntent("600"), withPwd).startQcoinPay();
			await(() -> !withPwd.heard.isEmpty());
			String orderId = withPwd.heard.get(0).split(" ")[2];
			assertTrue(withPwd.heard.get(0).startsWith("result ONGOING " + orderId));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(QcoinActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("qt" + orderId, started.getStringExtra("token"));
			assertEquals("sk" + orderId, started.getStringExtra("seckey"));
		} finally {
			QcoinService.ACCOUNTS.remove("u1");
		}
	}

	@Test
	public void orderErrorsMapToTheirStatus() throws Exception {
		Listener expired = new Listener();
		new QcoinPay(activity, payIntent("600").putExtra("access_token", "old"), expired).startQcoinPay();
		await(() -> !expired.heard.isEmpty());
		assertTrue(expired.heard.get(0).startsWith("result TOKEN_INVALID "));

		Listener badAmount = new Listener();
		new AliPayQuick(new APayContainer(), activity, payIntent("0"), badAmount, true, "").startDaikouPay();
		await(() -> !badAmount.heard.isEmpty());
		assertEquals("result ORDER_FAILURE  bad amount", badAmount.heard.get(0));
	}
}
