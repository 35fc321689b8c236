package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.pay.PayServerTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class AccountTaskTest extends PayServerTest {
	@Test
	public void balanceAndCouponTotal() throws Exception {
		PayService.BALANCES.put("u1", 1234L);
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		coupons.add(new JSONObject().put("coupon_id", "c1").put("amount", "100").put("limit", "500"));
		PayService.COUPONS.put("u1", coupons);
		try {
			GetBalanceTask.BalanceResult balance = (GetBalanceTask.BalanceResult) run(cb -> new GetBalanceTask(activity, cb), "u1", "at1")[2];
			assertTrue(balance.isSuccess());
			assertEquals(1234L, balance.getBalance());

			QueryCouponTotalTask.Result total = (QueryCouponTotalTask.Result) run(cb -> new QueryCouponTotalTask(activity, cb), "u1", "at1")[2];
			assertTrue(total.isSuccess());
			assertEquals("1", total.getValidCoupons());
			assertEquals("1", total.getCount1());
		} finally {
			PayService.BALANCES.clear();
		}
	}

	@Test
	public void historyAsksForThePageAfterTheRecordsLoaded() throws Exception {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < 20; i++) {
			records.add(new JSONObject().put("order_id", "h" + i));
		}
		PayService.HISTORY.put("u1", records);
		String[] result = new String[1];
		HistoryRecordTask task = new HistoryRecordTask(activity, 15, payIntent("0").putExtra("Type", "all"));
		task.setListener(r -> result[0] = r);
		task.execute();
		await(() -> result[0] != null);
		JSONObject content = new JSONObject(result[0]).getJSONObject("content");
		assertEquals(5, content.getJSONArray("records").length());
		assertEquals("h15", content.getJSONArray("records").getJSONObject(0).getString("order_id"));
	}
}
