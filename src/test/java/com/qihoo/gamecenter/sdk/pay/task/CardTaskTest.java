package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BankCardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class CardTaskTest extends PayServerTest {
	private void bind(String no, String bindId) throws Exception {
		PayService.CARDS.computeIfAbsent("u1", k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>()).add(PayService.card(no, bindId));
	}

	@Test
	public void boundCardOrderNeedsTheSmsCode() throws Exception {
		bind("6222020200112233", "b1");
		String[] args = {"", "", "", "13800000000", "", "600", "", "", "", "", "", "", "b1", "", "", "", ""};
		CreditCardPayTask.CreditCardPayResult order = (CreditCardPayTask.CreditCardPayResult)
				run(cb -> new CreditCardPayTask(activity, false, cb, payIntent("600")), args)[2];
		assertTrue(order.isSuccess());
		assertTrue(order.isNeedSendSms());
		assertEquals("BANK_QUICKPAY", PayService.ORDERS.get(order.getOrderId()).bankCode);

		args[12] = "b2";
		assertFalse(((CreditCardPayTask.CreditCardPayResult) run(cb -> new CreditCardPayTask(activity, true, cb, payIntent("600")), args)[2]).isSuccess());
	}

	@Test
	public void aNewCardThatPaidIsBound() throws Exception {
		PayService.paid = true;
		String[] args = {"6222020200112233", "", "", "13800000000", "", "600", "", "", "", "", "", "", "", "", "", "", ""};
		String orderId = ((CreditCardPayTask.CreditCardPayResult) run(cb -> new CreditCardPayTask(activity, false, cb, payIntent("600")), args)[2]).getOrderId();
		run(cb -> new GetVerifyCodeTask(activity, payIntent("600"), cb), orderId, "13800000000");
		String code = PayService.ORDERS.get(orderId).smsCode;
		assertTrue(((BankCardConfirmPayTask.BankCardConfirmResult) run(cb -> new BankCardConfirmPayTask(activity, payIntent("600"), cb), orderId, code, "")[2]).isSuccess());
		CreditConfig.setBindCards(null);
		List<Integer> done = new ArrayList<Integer>();
		CreditConfig.queryCreditBindWithRetry(activity, "u1", "at1", "at1", (status, message, result) -> done.add(status));
		await(() -> !done.isEmpty() && CreditConfig.copyBindCards().size() == 1);
		assertEquals(Arrays.asList(0), done);
		assertEquals("2233", ((BankCardInfo) CreditConfig.copyBindCards().get(0)).getCardLastNo());
	}

	@Test
	public void cardNumberCheckBoundCardsAndUnbinding() throws Exception {
		CheckCardNumTask.CheckCardNumResult check = (CheckCardNumTask.CheckCardNumResult) run(cb -> new CheckCardNumTask(activity, cb), "u1", "at1", "6222020200112233")[2];
		assertTrue(check.isSuccess());
		assertEquals("ICBC", check.getCardInfo().getBank());
		assertEquals("2233", check.getCardInfo().getCardLastNo());
		assertEquals(50000L, check.getCardInfo().getMaxMoney());

		bind("6222020200112233", "b1");
		bind("4392250000112244", "b2");
		Object[] loaded = new Object[1];
		CreditConfig.queryBindCards(activity, "u1", "at1", "1", (rc, msg, cards) -> loaded[0] = cards);
		await(() -> loaded[0] != null);
		assertEquals(2, CreditConfig.copyBindCards().size());
		assertTrue(CreditConfig.getBindQuerySucc());

		UnbindCreditCardTask.UnbindCreditCardResult unbound = (UnbindCreditCardTask.UnbindCreditCardResult) run(cb -> new UnbindCreditCardTask(activity, cb), "u1", "at1", "b1", "ICBC")[2];
		assertTrue(unbound.isSuccess());
		assertEquals(1, PayService.CARDS.get("u1").size());
	}

	@Test
	public void bindStatusIsPolledWhileInProgressThenTheCardsReload() throws Exception {
		bind("6222020200112233", "b1");
		PayService.CREDIT.put("u1", new ArrayList<Integer>(Arrays.asList(11, 11, 0)));
		CreditConfig.setBindCards(null);
		List<Integer> done = new ArrayList<Integer>();
		CreditConfig.queryCreditBindWithRetry(activity, "u1", "at1", "at1", (status, message, result) -> done.add(status));
		await(() -> !done.isEmpty() && CreditConfig.copyBindCards().size() == 1);
		assertEquals(Arrays.asList(0), done);

		PayService.CREDIT.put("u1", new ArrayList<Integer>(Arrays.asList(11)));
		List<Integer> gaveUp = new ArrayList<Integer>();
		CreditConfig.queryCreditBindWithRetry(activity, "u1", "at1", "at1", (status, message, result) -> gaveUp.add(status));
		await(() -> !gaveUp.isEmpty());
		assertEquals(Arrays.asList(2), gaveUp);
	}

	@Test
	public void phoneCardPaysWhenNumberPasswordAndFaceValueMatch() throws Exception {
		PayService.PHONE_CARDS.put("1234567890", new String[] {"9876", "5000"});
		try {
			MobileCardPayTask.MobileCardPayResult declined = (MobileCardPayTask.MobileCardPayResult)
					run(cb -> new MobileCardPayTask(activity, cb, payIntent("5000").putExtra("pay_amount", "5000")), "1234567890", "9876", "5000")[2];
			assertFalse(declined.isSuccess());
			PayService.paid = true;
			MobileCardPayTask.MobileCardPayResult paid = (MobileCardPayTask.MobileCardPayResult)
					run(cb -> new MobileCardPayTask(activity, cb, payIntent("5000").putExtra("pay_amount", "5000")), "1234567890", "9876", "5000")[2];
			assertTrue(paid.isSuccess());
			assertTrue(PayService.ORDERS.get(paid.getOrderId()).paid);
			assertEquals("phone card（卡号1234567890）", paid.getMessage());
			MobileCardPayTask.MobileCardPayResult wrong = (MobileCardPayTask.MobileCardPayResult)
					run(cb -> new MobileCardPayTask(activity, cb, payIntent("5000").putExtra("pay_amount", "5000")), "1234567890", "9876", "10000")[2];
			assertEquals(17, wrong.getErrorCode());
		} finally {
			PayService.PHONE_CARDS.clear();
		}
	}

	@Test
	public void payConfigSetsTheSwitchesAndTheBoundCards() throws Exception {
		PayConfig.parseConfig("{\"error_code\":0,\"credit_verify_amount\":30000,\"module_config\":{\"switch\":{\"mobilepwd\":"
				+ "{\"is_on\":1,\"limit_switch\":1,\"hasmobilepwd\":1}}},\"bind_cards\":{\"succ\":1,\"cards\":["
				+ PayService.card("6222020200112233", "b1") + "]}}");
		assertEquals(30000, PayConfig.getCreditVerifyAmount());
		assertTrue(PayConfig.isMobilePwdOn() && PayConfig.isMobilePwdLimit());
		assertEquals(1, PayConfig.getHasMobilePwd());
		assertTrue(CreditConfig.getBindQuerySucc());
		assertEquals("ICBC", ((BankCardInfo) CreditConfig.copyBindCards().get(0)).getBank());
	}
}
