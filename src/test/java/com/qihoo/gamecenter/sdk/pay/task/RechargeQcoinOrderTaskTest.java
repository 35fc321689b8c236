package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.QcoinService;

@RunWith(RobolectricTestRunner.class)
public class RechargeQcoinOrderTaskTest extends PayServerTest {
	@Test
	public void aPaidQcoinOrderReportsItsTrade() throws Exception {
		QcoinUtil.SERVER = System.getProperty(ServerConfig.SERVER_PROPERTY);
		QcoinService.Account account = new QcoinService.Account();
		account.loginName = "lilei";
		account.balance = 100;
		account.payPwd = "abc123";
		QcoinService.ACCOUNTS.put("u1", account);
		QcoinService.paid = true;
		try {
			List<String> results = new ArrayList<String>();
			RechargeQcoinOrderTask task = new RechargeQcoinOrderTask(activity, payIntent("600"));
			task.setCallback(new PayCallback() {
				public void onResult(int code, Object data, int state) {
				}

				public void onPayResult(int code, Object data, String tradeId) {
					results.add(code + " " + tradeId);
				}
			});
			task.startCreateOrder();

			Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
			QcoinActivity screen = Robolectric.buildActivity(QcoinActivity.class, started).setup().get();
			await(() -> text(screen.getRootViewGroup(), "6.00") != null);
			views(screen.getRootViewGroup(), EditText.class).get(0).setText("abc123");
			text(screen.getRootViewGroup(), "确认支付").performClick();
			await(() -> !results.isEmpty());
			assertEquals("65313 " + account.trades.get(0), results.get(0));
		} finally {
			QcoinService.ACCOUNTS.remove("u1");
		}
	}
}
