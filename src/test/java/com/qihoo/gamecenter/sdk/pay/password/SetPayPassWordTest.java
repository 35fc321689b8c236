package com.qihoo.gamecenter.sdk.pay.password;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.pay.PayServerTest;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinService;

@RunWith(RobolectricTestRunner.class)
public class SetPayPassWordTest extends PayServerTest {
	private static void type(View root, String digits) {
		ShadowLooper.idleMainLooper();
		List<KeyboardView> keyboards = views(root, KeyboardView.class);
		for (char c : digits.toCharArray()) {
			text(keyboards.get(keyboards.size() - 1), String.valueOf(c)).performClick();
		}
	}

	@Test
	public void aSetMobilePasswordIsRecordedAndReported() throws Exception {
		QcoinUtil.SERVER = System.getProperty(ServerConfig.SERVER_PROPERTY);
		QcoinService.ACCOUNTS.put("u1", new QcoinService.Account());
		com.qihoo.gamecenter.sdk.common.validate.CurrentUser.setUserId("u1");
		try {
			List<Integer> states = new ArrayList<Integer>();
			SetPayPassWord setter = new SetPayPassWord(activity);
			setter.setCallback(new PayCallback() {
				public void onResult(int code, Object data, int state) {
					states.add(code);
					states.add(state);
				}

				public void onPayResult(int code, Object data, String tradeId) {
				}
			});
			setter.setPayPassword(false);
			QcoinActivity screen = Robolectric.buildActivity(QcoinActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			type(screen.getRootViewGroup(), "258017");
			type(screen.getRootViewGroup(), "258017");
			await(() -> !states.isEmpty());
			assertEquals(List.of(65312, 1), states);
			assertEquals(1, PayConfig.getHasMobilePwd());
			assertEquals(1, PrefUtils.getInt(activity, "pay_pwd_switch"));
		} finally {
			QcoinService.ACCOUNTS.remove("u1");
		}
	}
}
