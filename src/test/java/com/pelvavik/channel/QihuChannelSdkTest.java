package com.pelvavik.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.channel.common.ChannelPayCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.pelvavik.channel.common.JkyxActivity;
import com.jallenex.mmm.qihu.wxapi.WXEntryActivity;
import com.pelvavik.channel.util.Constants;
import com.pelvavik.mmm.MainActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.GameApp;
import standin.LoginService;
import standin.PayService;
import standin.QihooService;

/** The qihu channel from the app's start: pay and exit from the game (the SDK's start and login: AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class QihuChannelSdkTest extends SdkServerTest {
	private final List<String> heard = new ArrayList<String>();
	private final ChannelPayCallBack payBack = new ChannelPayCallBack() {
		public void paySuccess() {
			heard.add("success");
		}

		public void payFail() {
			heard.add("fail");
		}

		public void payCancel() {
			heard.add("cancel");
		}
	};

	/** The icon's manager and the host manager are one per process: drop what an earlier test left. */
	@Before
	public void freshSdk() throws Exception {
		clear();
		dropHostManager();
		Field icon = SuspendServiceManager.class.getDeclaredField("instance");
		icon.setAccessible(true);
		icon.set(null, null);
	}

	/** Drops the host manager that an earlier test left. */
	public static void dropHostManager() throws Exception {
		Field hostManager = DomainHostManager.class.getDeclaredField("instance");
		hostManager.setAccessible(true);
		hostManager.set(null, null);
	}

	@After
	public void clear() {
		SuspendServiceManager.getInstance(context).stop();
		LoginService.USERS.clear();
		QihooService.FLOAT_MENUS.clear();
		QihooService.MODULES.clear();
		QihooService.BENEFITS.clear();
		PayService.USERS.clear();
		PayService.ORDERS.clear();
		System.clearProperty("qihoo.server.key");
	}

	private MainActivity startGame() {
		String server = System.getProperty(ServerConfig.SERVER_PROPERTY);
		Constants.SDK_AD_URL = server + "/ad/switch?p=";
		Constants.SDK_ADIT_PARAM_URL = server + "/ad/param?p=";
		JkyxActivity splash = Robolectric.buildActivity(JkyxActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The container activity that the game's call started, run to its page. */
	public static ContainerActivity page(MainActivity game, int functionCode) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		while (intent != null && intent.getIntExtra("function_code", 0) != functionCode) {
			intent = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	private void awaitHeard() throws InterruptedException {
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return !heard.isEmpty();
		});
	}

	/** Logs alice in on the login page that the game's start opened. */
	private static void logIn(MainActivity game) throws InterruptedException {
		ContainerActivity login = page(game, 257);
		List<View> fields = views(login.findViewById(android.R.id.content), new ArrayList<View>());
		fields.removeIf(view -> !(view instanceof EditText || view instanceof Button));
		((EditText) fields.get(0)).setText("alice");
		((EditText) fields.get(1)).setText("secret");
		((Button) fields.get(2)).performClick();
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return login.isFinishing();
		});
	}

	@Test
	public void afterARestartTheAutoLoginCheckFindsTheStoredLogin() throws Exception {
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		logIn(startGame());
		// a restart: the process's memory is gone, the app's storage stays
		Field memory = QHSdkJNI.class.getDeclaredField("data");
		memory.setAccessible(true);
		memory.set(null, null);
		CurrentUser.reset();
		MainActivity game = startGame();
		AtomicReference<String> result = new AtomicReference<String>();
		new SocialDispatcher().execute(game, 266, new Intent().putExtra("function_code", 266), result::set);
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return result.get() != null;
		});
		assertEquals("{\"errno\":0, \"autologin\":\"true\"}", result.get());
	}

	@Test
	public void onceLoggedInTheGameSendsHeartbeatsForTheUser() throws Exception {
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		logIn(startGame());
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		await(() -> !QihooService.HEARTBEATS.isEmpty());
		assertTrue(QihooService.HEARTBEATS.get(0).startsWith("type=heartbeat&appkey=" + GameApp.APP_KEY + "&qid=1001"));
	}

	@Test
	public void aWeChatTimelineShareFromTheGameAnswersDone() throws Exception {
		// WeChat is installed, signed with WeChat's certificate that the open SDK checks
		Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		certificate.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
		shadowOf(context.getPackageManager()).installPackage(wechat);
		MainActivity game = startGame();
		AtomicReference<String> result = new AtomicReference<String>();
		Intent intent = new Intent().putExtra("function_code", 2069).putExtra("share_type", "share2_wx_timeline")
				.putExtra("share_method", "share_type_url").putExtra("share_url", "http://game.example/");
		CryptoUtils.invokeSdkActivity(game, intent, result::set);
		ContainerActivity share = page(game, 2069);

		Intent request = shadowOf(context).getNextStartedActivity();
		Activity weChat = Robolectric.buildActivity(com.tencent.mm.plugin.base.stub.WXEntryActivity.class, request).setup().get();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(weChat).getNextStartedActivity()).setup();
		assertTrue(result.get().contains("\"state\":1"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void thePersonalCentreOfTheIconsMenuShowsTheProfileAndOpensItsModules() throws Exception {
		QihooService.FLOAT_MENUS.put(context.getPackageName(), List.of("{\"id\":\"g1\",\"type\":\"float_personal\",\"name\":\"个人中心\"}"));
		QihooService.MODULES.add("{\"key\":\"gift\",\"function_code\":2090}");
		QihooService.BENEFITS.add("{\"id\":\"b1\",\"title\":\"首充礼包\",\"content\":\"送100金币\"}");
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		MainActivity game = startGame();
		logIn(game);
		await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return text(game.findViewById(android.R.id.content), "个人中心") != null;
		});
		text(game.findViewById(android.R.id.content), "个人中心").performClick();
		ContainerActivity personal = Robolectric.buildActivity(ContainerActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
		View page = personal.findViewById(android.R.id.content);
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return text(page, "alice") != null && text(page, "首充礼包  送100金币") != null;
		});
		ViewGroup profile = (ViewGroup) text(page, "alice").getParent();
		assertTrue(profile.getChildAt(profile.indexOfChild(text(page, "alice")) - 1) instanceof ImageView);

		text(page, "我的礼包").performClick();
		assertEquals(2090, shadowOf(personal).getNextStartedActivity().getIntExtra("function_code", 0));
		personal.onBackPressed();
		assertTrue(personal.isFinishing());
	}

	private static TextView text(View root, String text) {
		return (TextView) views(root, new ArrayList<View>()).stream().filter(view -> text.equals(((TextView) view).getText().toString()))
				.findFirst().orElse(null);
	}

	public static List<View> views(View view, List<View> found) {
		if (view instanceof TextView) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void aPayFromTheGameRunsThroughTheSdkToTheUnpaidStandInAndFails() throws Exception {
		System.setProperty("qihoo.server.key", PayService.PUBLIC_KEY);
		login("q1", "u1", "", "");
		LoginCookieUtils.saveQid(context, "u1");
		LoginCookieUtils.setStoredUid("at1");
		PayService.USERS.put("u1", "at1");
		MainActivity game = startGame();
		ChannelSdkInterface.getInstance(game).doChannelPay(0, payBack);
		ContainerActivity pay = page(game, QihuChannelSdk.FUNCTION_PAY);
		awaitHeard();
		assertEquals("[fail]", heard.toString());
		assertEquals("600", PayService.ORDERS.values().iterator().next().amount);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aPayIndexPastTheConfigsGoodsFails() throws Exception {
		ChannelSdkInterface.getInstance(startGame()).doChannelPay(5, payBack);
		assertEquals("[fail]", heard.toString());
	}

	@Test
	public void exitFromTheGameShowsTheQuitPageWhoseQuitButtonCallsTheGame() throws Exception {
		MainActivity game = startGame();
		ChannelSdkInterface.getInstance(game).exit(new ExistCallBack() {
			public void exit() {
				heard.add("exit");
			}

			public void cancel() {
				heard.add("cancel");
			}
		});
		ContainerActivity quit = page(game, QihuChannelSdk.FUNCTION_QUIT);
		for (View view : views(quit.findViewById(android.R.id.content), new ArrayList<View>())) {
			if ("退出游戏".equals(((TextView) view).getText().toString())) {
				view.performClick();
			}
		}
		assertEquals("[exit]", heard.toString());
		assertTrue(quit.isFinishing());
	}
}
