package com.qihoo.gamecenter.sdk.pay.paytype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.pay.DispatcherPayTest;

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
		java.util.List<Button> buttons = new java.util.ArrayList<Button>();
		collect(dialog.getWindow().getDecorView(), buttons);
		Button exit = buttons.stream().filter(b -> "退出".contentEquals(b.getText())).findFirst().get();
		exit.performClick();
		assertEquals(1035, new JSONObject(host.result).getInt("function_code"));
		assertTrue(host.isFinishing());
	}

	private static void collect(android.view.View view, java.util.List<Button> buttons) {
		if (view instanceof Button) {
			buttons.add((Button) view);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			collect(((android.view.ViewGroup) view).getChildAt(i), buttons);
		}
	}
}
