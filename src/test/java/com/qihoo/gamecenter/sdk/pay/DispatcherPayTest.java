package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.pribetra.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.pay.channel.QcoinPay;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PayService;
import standin.QcoinService;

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

	/** The SDK's container runs the pay functions through its dispatcher, with the signed-in user's token. */
	@Before
	public void sdkContainer() {
		LoginCookieUtils.setStoredUid("at1");
		ContainerActivity.setDispatcher(new SocialDispatcher());
	}

	@After
	public void nowWeixin() {
		PayService.weixinChannel = "NOW_WEIXIN_SDK";
		CurrentUser.reset();
	}

	/** The pay page of a Pribetra WeChat pay, left for WeChat; the caller's callback puts its result in result[0]. */
	private ActivityController<ContainerActivity> pribetraPayPage(String[] result) throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		PayService.weixinChannel = "PRIBETRA_WEIXIN";
		HPlugin.lastParams = null;
		CryptoUtils.invokeSdkActivity(activity, payIntent("600").putExtra("function_code", 1036), json -> result[0] = json);
		ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		await(() -> HPlugin.lastParams != null);
		return page;
	}

	@Test
	public void aPribetraWechatPayEndsUnpaidWhenThePayPageIsBackInFront() throws Exception {
		String[] result = new String[1];
		ActivityController<ContainerActivity> page = pribetraPayPage(result);
		String orderId = PayService.ORDERS.keySet().iterator().next();
		page.pause().resume();
		await(() -> result[0] != null);
		JSONObject json = new JSONObject(result[0]);
		assertEquals(-1, json.getInt("error_code"));
		assertEquals(orderId, json.getJSONObject("data").getString("order_id"));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void aQcoinPayFromThePayPageEndsWithTheQcoinScreensResult() throws Exception {
		QcoinUtil.SERVER = System.getProperty(ServerConfig.SERVER_PROPERTY);
		QcoinService.Account account = new QcoinService.Account();
		account.balance = 100;
		account.payPwd = "abc123";
		QcoinService.ACCOUNTS.put("u1", account);
		PrefUtils.putInt(activity, "pay_pwd_switch", 0);
		PrefUtils.putInt(activity, "qcoin_pwd_switch", 1);
		QcoinService.paid = true;
		try {
			ContainerActivity page = pribetraPayPage(new String[1]).get();
			Listener listener = new Listener();
			new QcoinPay(page, payIntent("600"), listener).startQcoinPay();
			await(() -> !listener.heard.isEmpty());
			Intent started = shadowOf(page).getNextStartedActivity();
			QcoinActivity screen = Robolectric.buildActivity(QcoinActivity.class, started).setup().get();
			await(() -> text(screen.getRootViewGroup(), "6.00") != null);
			views(screen.getRootViewGroup(), EditText.class).get(0).setText("abc123");
			text(screen.getRootViewGroup(), "确认支付").performClick();
			await(screen::isFinishing);
			shadowOf(page).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			String orderId = listener.heard.get(0).split(" ")[2];
			assertEquals("result SUCCESS " + orderId + " ", listener.heard.get(1));
		} finally {
			QcoinService.paid = false;
			QcoinService.ACCOUNTS.remove("u1");
		}
	}

	@Test
	public void aCouponOrderReachesThePayServerWithTheCouponAndTheLowerAmount() throws Exception {
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		coupons.add(new JSONObject().put("coupon_id", "c1").put("amount", "100").put("limit", "500"));
		PayService.COUPONS.put("u1", coupons);
		CurrentUser.setUserId("u1");
		PayFlowHelper.showCouponDialog(activity, payIntent("600").putExtra("function_code", 1035), list -> {
		});
		await(() -> ShadowDialog.getLatestDialog() != null);
		android.view.View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(text(page, "订单金额：6.00元\n优惠券：-1.00元\n使用后支付：5.00元") != null);
		text(page, "使用优惠券").performClick();
		Robolectric.buildActivity(ContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		await(() -> !PayService.ORDERS.isEmpty());
		PayService.Order order = PayService.ORDERS.values().iterator().next();
		assertEquals("c1", order.couponId);
		assertEquals("500", order.amount);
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
