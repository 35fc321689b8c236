package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.task.OrderParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest extends PayServerTest {
	private Listener pay(android.content.Intent intent) throws Exception {
		Listener listener = new Listener();
		new AlipayPayment().pay2(activity, OrderParams.url(activity, intent, "zfb", null), listener);
		await(() -> !listener.heard.isEmpty());
		return listener;
	}

	@Test
	public void theOrderGoesToAlipayWhoseUnpaidAnswerFails() throws Exception {
		Listener listener = pay(payIntent("600"));
		assertEquals("result FAILURE  " + ErrorMessages.getString(ErrorMessages.StringId.retry_for_recharge_order), listener.heard.get(0));
		assertEquals("zfb", PayService.ORDERS.values().iterator().next().bankCode);
	}

	@Test
	public void aPaidAnswerSucceedsWithTheOrder() throws Exception {
		String unpaid = PayTask.result;
		PayTask.result = "resultStatus={9000};memo={};result={success=\"true\"}";
		try {
			Listener listener = pay(payIntent("600"));
			String orderId = PayService.ORDERS.keySet().iterator().next();
			assertEquals("result SUCCESS " + orderId + " \u652f\u4ed8\u6210\u529f", listener.heard.get(0));
		} finally {
			PayTask.result = unpaid;
		}
	}

	@Test
	public void aPaidAnswerWithoutItsSuccessFlagIsBeingConfirmed() throws Exception {
		String unpaid = PayTask.result;
		PayTask.result = "resultStatus={9000};memo={};result={}";
		try {
			Listener listener = pay(payIntent("600"));
			String orderId = PayService.ORDERS.keySet().iterator().next();
			assertEquals("result ONGOING " + orderId + " \u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", listener.heard.get(0));
		} finally {
			PayTask.result = unpaid;
		}
	}

	@Test
	public void serverErrorsMapToTheirResult() throws Exception {
		assertEquals("result ORDER_FAILURE  bad amount", pay(payIntent("0")).heard.get(0));
		assertTrue(pay(payIntent("600").putExtra("access_token", "old")).heard.get(0).startsWith("result TOKEN_INVALID "));
	}
}
