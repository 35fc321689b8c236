package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.fentenix.alpha.sdk.main.FenteNix;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.pribetra.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.task.OrderParams;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayService;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayTest extends PayServerTest {
	private Listener pay() throws Exception {
		Listener listener = new Listener();
		new WeixinPay().requestOrderAndPay(activity, OrderParams.url(activity, payIntent("600"), "MOBILE_WEIXIN", null), listener);
		await(() -> !listener.heard.isEmpty());
		return listener;
	}

	@Test
	public void theOrdersChannelPaysAndItsUnpaidAnswerIsReported() throws Exception {
		assertEquals("status FAILURE  未安装微信客户端", pay().heard.get(0));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		assertEquals("status FAILURE  支付取消", pay().heard.get(0));
		String orderId = PayService.ORDERS.keySet().iterator().next();
		assertEquals("order=" + orderId, WechatPayPlugin.lastParams);

		WechatPayPlugin.respCode = "00";
		try {
			assertTrue(pay().heard.get(0).startsWith("status SUCCESS o"));
		} finally {
			WechatPayPlugin.respCode = "02";
		}
	}

	@Test
	public void eachChannelTypeGoesToItsProvider() throws Exception {
		WeixinPay pay = new WeixinPay();
		Listener listener = new Listener();
		pay.requestOrderAndPay(activity, "", listener);
		listener.heard.clear();
		pay.orderId = "o9";
		JSONObject paydata = new JSONObject().put("bank_trade_code", "bt9").put("inner_trade_code", "in9").put("angent_id", "ag9")
				.put("url", "https://wx.example/pay");

		pay.invokeWeixinPay(paydata.put("channel_type", "IPAY_WEIXIN").toString());
		assertEquals("ag9", FenteNix.appId);
		assertEquals("transid=bt9&appid=ag9", FenteNix.lastParams);
		assertEquals("status FAILURE  cancelled", listener.heard.get(0));

		pay.invokeWeixinPay(paydata.put("channel_type", "PRIBETRA_WEIXIN").toString());
		assertEquals("bt9,ag9,in9,30", HPlugin.lastParams);
		assertEquals("o9", APayContainer.C);

		pay.invokeWeixinPay(paydata.put("channel_type", "CIB_WEIXIN_WAP").toString());
		assertTrue(PrefUtils.getBoolean(activity, "weixin_wap_pay", false));
		assertEquals("o9", APayContainer.B);

		FenteNix.lastParams = null;
		pay.invokeWeixinPay(paydata.put("channel_type", "").put("angent_id", "").toString());
		assertEquals("transid=bt9&appid=YOUR_FENTENIX_APP_ID", FenteNix.lastParams);
	}
}
