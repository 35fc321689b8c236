package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.PayService;
import standin.QcoinService;

/** The pay servers' stand-in, a signed-in user u1 (token at1) and an activity to pay from. */
public abstract class PayServerTest extends SdkServerTest {
	protected Activity activity;

	@Before
	public void startPay() {
		PayService.USERS.put("u1", "at1");
		login("q1", "u1", "", "");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopPay() {
		PayService.USERS.clear();
		PayService.ORDERS.clear();
		PayService.CARDS.clear();
		PayService.MOBILE_PWD.clear();
		PayService.DAIKOU_SIGNED.clear();
		PayService.LIMITS.clear();
		PayService.COUPONS.clear();
		PayService.HISTORY.clear();
		PayService.CREDIT.clear();
		PayService.paid = false;
		QcoinService.paid = false;
	}

	/** The pay intent of user u1 buying a product for the amount (in fen). */
	protected static Intent payIntent(String amount) {
		return new Intent().putExtra("qihoo_user_id", "u1").putExtra("access_token", "at1").putExtra("amount", amount)
				.putExtra("product_id", "p1").putExtra("product_name", "gems").putExtra("notify_uri", "https://game.example/notify");
	}

	/** Runs a task to its callback: {code, message, content}. */
	protected static Object[] run(java.util.function.Function<HttpRequestTask.Callback2, HttpRequestTask> task, String... args)
			throws InterruptedException {
		Object[][] result = new Object[1][];
		task.apply((rc, msg, content) -> result[0] = new Object[] {rc, msg, content}).execute(args);
		await(() -> result[0] != null);
		return result[0];
	}

	/** The views of a type under root. */
	public static <T extends android.view.View> List<T> views(android.view.View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The text view under root that shows text, or null. */
	public static android.widget.TextView text(android.view.View root, String text) {
		for (android.widget.TextView view : views(root, android.widget.TextView.class)) {
			if (text.contentEquals(view.getText())) {
				return view;
			}
		}
		return null;
	}

	/** A pay listener that keeps what it hears, as "method status orderId message". */
	public static class Listener implements PayApi.PayListener {
		public final List<String> heard = new ArrayList<String>();

		public void onPayResult(PayApi.PayStatus status, String orderId, String message) {
			heard.add("result " + status + " " + orderId + " " + message);
		}

		public void onPayStatus(PayApi.PayStatus status, String orderId, String message) {
			heard.add("status " + status + " " + orderId + " " + message);
		}

		public void onProgress(boolean show, String message) {
		}

		public void onOrderResponse(boolean done, Object result) {
		}

		public void onSignStarted(String orderId, boolean started, String message) {
			heard.add("sign " + orderId);
		}

		public void onStart() {
			heard.add("start");
		}
	}
}
