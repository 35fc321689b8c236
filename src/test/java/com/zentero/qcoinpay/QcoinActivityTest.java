package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.payview.qcoin.PayView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.QcoinService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {
	private StandInServer server;
	private QcoinService.Account account;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(0);
		QcoinUtil.SERVER = server.url();
		account = new QcoinService.Account();
		account.loginName = "lilei";
		account.balance = 100;
		QcoinService.ACCOUNTS.put("q1", account);
	}

	@After
	public void stop() {
		QcoinService.paid = false;
		server.stop();
	}

	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	static TextView text(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (text.contentEquals(view.getText())) {
				return view;
			}
		}
		return null;
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertTrue("condition not met", condition.call());
	}

	static void type(View root, String digits) {
		ShadowLooper.idleMainLooper();
		List<KeyboardView> keyboards = views(root, KeyboardView.class);
		for (char c : digits.toCharArray()) {
			text(keyboards.get(keyboards.size() - 1), String.valueOf(c)).performClick();
		}
	}

	private QcoinActivity payScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
				.putExtra("qihoo_user_id", "q1").putExtra("amount", "600").putExtra("token", "tk").putExtra("seckey", "sk");
		QcoinActivity activity = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
		await(() -> text(activity.getRootViewGroup(), "6.00") != null);
		return activity;
	}

	@Test
	public void payScreenShowsTheOrderAndBuysWithThePayPassword() throws Exception {
		account.payPwd = "abc123";
		QcoinService.paid = true;
		QcoinActivity activity = payScreen();
		View root = activity.getRootViewGroup();
		assertNotNull(text(root, "lilei"));
		assertNotNull(text(root, "100个"));
		views(root, EditText.class).get(0).setText("abc123");
		text(root, "确认支付").performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(account.trades.get(0), shadowOf(activity).getResultIntent().getStringExtra("qcoin_trade_id"));
		assertEquals(94, account.balance, 0);
	}

	@Test
	public void theSecureKeyboardBuysWithTheMobilePassword() throws Exception {
		StringBuilder digest = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest("258017".getBytes("UTF-8"))) {
			digest.append(String.format("%02x", b & 0xff));
		}
		account.mobileSec = digest.toString();
		QcoinService.paid = true;
		QcoinActivity activity = payScreen();
		View root = activity.getRootViewGroup();
		await(() -> views(root, KeyboardView.class).size() == 1);
		type(root, "258017");
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(94, account.balance, 0);
	}

	@Test
	public void threeWrongPasswordsLockThePayScreen() throws Exception {
		account.payPwd = "abc123";
		QcoinActivity activity = payScreen();
		View root = activity.getRootViewGroup();
		for (int i = 0; i < 3; i++) {
			views(root, EditText.class).get(0).setText("wrong" + i);
			text(root, "确认支付").performClick();
			await(() -> text(root, "确认支付") == null || text(root, "确认支付").isEnabled());
		}
		assertNotNull(text(root, "密码错误次数过多，支付已锁定"));
		assertEquals(100, account.balance, 0);
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void setAndForgotPasswordOpenTheSetPage() throws Exception {
		account.payPwd = "abc123";
		account.resetMobile = "13800000000";
		QcoinActivity activity = payScreen();
		text(activity.getRootViewGroup(), "忘记密码？").performClick();
		assertNotNull(text(activity.getRootViewGroup(), "请输入6位数字手机支付密码"));
		account.payPwd = null;
		account.resetMobile = "";
		activity = payScreen();
		text(activity.getRootViewGroup(), "设置支付密码").performClick();
		assertNotNull(text(activity.getRootViewGroup(), "请输入6位数字手机支付密码"));
	}

	@Test
	public void eachStateShowsItsOwnLayout() throws Exception {
		account.payPwd = "abc123";
		QcoinActivity activity = payScreen();
		PayInfo info = new PayInfo();
		info.amount = "1.00";
		PayView payView = new PayView(activity, activity);
		payView.show(info);
		View root = payView.getRootLayout();
		payView.showState(PayView.STATE_PWD_INPUT);
		assertEquals(1, views(root, EditText.class).size());
		payView.showState(PayView.STATE_MOBILE_KEYBOARD);
		assertEquals(1, views(root, MobileKeyBoardEditView.class).size());
		payView.showState(PayView.STATE_SET_PAY_PWD);
		assertNotNull(text(root, "设置支付密码"));
		payView.showState(PayView.STATE_SET_MOBILE_PWD);
		assertNotNull(text(root, "设置手机支付密码"));
		payView.showState(PayView.STATE_NO_MORE);
		assertNotNull(text(root, "密码错误次数过多，支付已锁定"));
	}

	@Test
	public void setAndConfirmTheMobilePasswordEndsWithTheToken() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QcoinUtil.setMobilePwd(host, "q1", "qc", "tc", false, "mg_is_caller", "");
		Intent next = shadowOf(host).getNextStartedActivity();
		QcoinActivity activity = Robolectric.buildActivity(QcoinActivity.class, next).setup().get();
		type(activity.getRootViewGroup(), "258017");
		type(activity.getRootViewGroup(), "258017");
		await(activity::isFinishing);
		List<TokenKeyboardView> confirm = views(activity.getRootViewGroup(), TokenKeyboardView.class);
		assertEquals(confirm.get(0).getSec(), account.mobileSec);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent done = broadcasts.get(broadcasts.size() - 1);
		assertEquals(activity.getPackageName() + "mg_is_caller", done.getAction());
		assertEquals(300, done.getIntExtra("set_state", 0));
	}

	@Test
	public void aWeakOrUnconfirmedPasswordIsRefused() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QcoinUtil.setMobilePwd(host, "q1", "qc", "tc", false, "mg_is_caller", "");
		QcoinActivity activity = Robolectric.buildActivity(QcoinActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		View root = activity.getRootViewGroup();
		type(root, "123456");
		assertEquals("密码不能是连续递增的数字", ShadowToast.getTextOfLatestToast());
		type(root, "258017");
		type(root, "258018");
		assertEquals("密码校验失败，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNotNull(text(root, "请输入6位数字手机支付密码"));
		assertEquals(null, account.mobileSec);
	}
}
