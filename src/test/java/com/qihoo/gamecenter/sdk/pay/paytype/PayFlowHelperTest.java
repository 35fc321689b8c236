package com.qihoo.gamecenter.sdk.pay.paytype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.pay.DispatcherPayTest;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayFlowHelperTest {
	@Test
	public void amountUserAndAlipayChecks() {
		assertFalse(PayFlowHelper.isInvalidAmount(200));
		assertTrue(PayFlowHelper.isInvalidAmount(150));
		assertTrue(PayFlowHelper.isInvalidAmount(-100));
		assertFalse(PayFlowHelper.hasQihooUserId(new Intent().putExtra("qihoo_user_id", "")));
		assertTrue(PayFlowHelper.hasQihooUserId(new Intent().putExtra("qihoo_user_id", "u1")));

		DispatcherPayTest.Host host = Robolectric.buildActivity(DispatcherPayTest.Host.class).setup().get();
		assertFalse(PayFlowHelper.isAlipayInstalled(host));
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(host.getPackageManager()).installPackage(alipay);
		assertTrue(PayFlowHelper.isAlipayInstalled(host));
	}

	@Test
	public void leavingThePayReportsItsFunctionAndCloses() throws Exception {
		DispatcherPayTest.Host host = Robolectric.buildActivity(DispatcherPayTest.Host.class).setup().get();
		PayFlowHelper.showExitDialog(host, true, 1035, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		PayServerTest.text(dialog.getWindow().getDecorView(), "退出").performClick();
		assertEquals(1035, new JSONObject(host.result).getInt("function_code"));
		assertTrue(host.isFinishing());
	}
}
