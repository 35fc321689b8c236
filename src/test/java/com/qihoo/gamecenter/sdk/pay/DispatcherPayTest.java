package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

/** The pay functions as the SDK's container activity would run them (it is not in this part). */
@RunWith(RobolectricTestRunner.class)
public class DispatcherPayTest extends PayServerTest {
	/** A container activity: it hands the result to the game's callback. */
	public static class Host extends Activity implements ActivityControlHost, ActivityHost {
		public String result;

		public void setActivityControl(ActivityHost control) {
		}

		public void execCallback(String json) {
			result = json;
		}
	}

	@Test
	public void alipayFunctionReportsTheUnpaidOrderToTheCaller() throws Exception {
		String[] result = new String[1];
		new DispatcherPay().execute(activity, 1035, payIntent("600"), json -> result[0] = json);
		await(() -> result[0] != null);
		JSONObject json = new JSONObject(result[0]);
		assertEquals(-1, json.getInt("error_code"));
		assertEquals("FAILURE", json.getJSONObject("data").getString("pay_status"));
		assertEquals("zfb", PayService.ORDERS.values().iterator().next().bankCode);

		String[] weixin = new String[1];
		new DispatcherPay().execute(activity, 1036, payIntent("600"), reply -> weixin[0] = reply);
		assertEquals("未安装微信客户端", new JSONObject(weixin[0]).getString("error_msg"));
	}

	@Test
	public void inTheContainerTheResultGoesToItsCallbackAndItCloses() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		new DispatcherPay().startOutSDK(host, 1035, payIntent("0"));
		await(() -> host.result != null);
		assertEquals("ORDER_FAILURE", new JSONObject(host.result).getJSONObject("data").getString("pay_status"));
		assertTrue(host.isFinishing());

		Host other = Robolectric.buildActivity(Host.class).setup().get();
		new DispatcherPay().startOutSDK(other, 1037, payIntent("600"));
		assertEquals(1037, new JSONObject(other.result).getInt("function_code"));
	}
}
