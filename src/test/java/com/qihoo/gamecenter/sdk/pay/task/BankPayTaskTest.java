package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.pay.PayServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class BankPayTaskTest extends PayServerTest {
	private String bankOrder() {
		PayService.Order order = new PayService.Order();
		order.userId = "u1";
		order.bankCode = "BANK_QUICKPAY";
		order.amount = "600";
		PayService.ORDERS.put("o1", order);
		return "o1";
	}

	@Test
	public void smsCodeThenConfirmPaysTheOrder() throws Exception {
		String orderId = bankOrder();
		Object[] sms = run(cb -> new GetVerifyCodeTask(activity, payIntent("600"), cb), orderId, "13800000000");
		assertEquals(0, ((GetVerifyCodeTask.VerifyCodeResult) sms[2]).getErrorCode());
		assertTrue(GetVerifyCodeTask.VerifyCodeResult.getInterval(orderId) > 0);

		Object[] wrong = run(cb -> new BankCardConfirmPayTask(activity, payIntent("600"), cb), orderId, "000000", "");
		BankCardConfirmPayTask.BankCardConfirmResult retry = (BankCardConfirmPayTask.BankCardConfirmResult) wrong[2];
		assertFalse(retry.isSuccess());
		assertTrue(retry.isRetryableError());

		String code = PayService.ORDERS.get(orderId).smsCode;
		Object[] declined = run(cb -> new BankCardConfirmPayTask(activity, payIntent("600"), cb), orderId, code, "");
		assertFalse(((BankCardConfirmPayTask.BankCardConfirmResult) declined[2]).isSuccess());
		assertFalse(PayService.ORDERS.get(orderId).paid);

		PayService.paid = true;
		Object[] done = run(cb -> new BankCardConfirmPayTask(activity, payIntent("600"), cb), orderId, code, "");
		BankCardConfirmPayTask.BankCardConfirmResult paid = (BankCardConfirmPayTask.BankCardConfirmResult) done[2];
		assertTrue(paid.isSuccess());
		assertEquals(orderId, paid.getOrderId());
		assertTrue(PayService.ORDERS.get(orderId).paid);
	}
}
