package com.pelvavik.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.qihoo.gamecenter.sdk.common.domain.HostConfigResult;
import com.qihoo.gamecenter.sdk.common.domain.HostConfigUpdateTask;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.url.PageUrlBuilder;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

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
		dropIconManager();
	}

	/** Drops the icon's manager that an earlier test left (with that test's application). */
	public static void dropIconManager() throws Exception {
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
		return Robolectric.buildActivity(ContainerActivity.class, started(game, intent -> intent.getIntExtra("function_code", 0) == functionCode)).setup().get();
	}

	/** The next container activity that the game (or the SDK's icon, from the application) started and that is the one sought. */
	private static Intent started(ContextWrapper starter, Predicate<Intent> sought) {
		Intent intent = shadowOf(starter).getNextStartedActivity();
		while (intent != null && !sought.test(intent)) {
			intent = shadowOf(starter).getNextStartedActivity();
		}
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Logs in on the login page, which closes. */
	private static void logIn(ContainerActivity login, String user, String password) throws InterruptedException {
		List<View> fields = views(login.findViewById(android.R.id.content), new ArrayList<View>());
		fields.removeIf(view -> !(view instanceof EditText || view instanceof Button));
		((EditText) fields.get(0)).setText(user);
		((EditText) fields.get(1)).setText(password);
		((Button) fields.get(2)).performClick();
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return login.isFinishing();
		});
	}

	/** The game's view with this text, once it shows. */
	private static View shown(MainActivity game, String text) throws InterruptedException {
		await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return views(game.findViewById(android.R.id.content), new ArrayList<View>()).stream()
					.anyMatch(view -> text.equals(((TextView) view).getText().toString()));
		});
		return views(game.findViewById(android.R.id.content), new ArrayList<View>()).stream()
				.filter(view -> text.equals(((TextView) view).getText().toString())).findFirst().get();
	}

	private void awaitHeard() throws InterruptedException {
		await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return !heard.isEmpty();
		});
	}

	@Test
	public void aTaskWhoseReplySaysTheSessionEndedOpensTheLoginAndAnswersItsCaller() throws Exception {
		login("q1", "1001", "", "");
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		MainActivity game = startGame();
		QihooService.EXPIRED.add("q1");
		AtomicReference<HostConfigResult> answer = new AtomicReference<HostConfigResult>();
		new HostConfigUpdateTask(game, (rc, msg, content) -> answer.set((HostConfigResult) content)).execute();
		await(() -> answer.get() != null);
		assertFalse(answer.get().isSuccess());
		assertFalse(CurrentUser.hasCookies());

		Intent ended = started(game, intent -> intent.getIntExtra("action_code", 0) == 4010201);
		logIn(Robolectric.buildActivity(ContainerActivity.class, ended).setup().get(), "alice", "secret");
		assertEquals("at1001", LoginCookieUtils.getStoredUid());
	}

	@Test
	public void theForumItemOfTheIconsMenuOpensTheForumPage() throws Exception {
		QihooService.FLOAT_MENUS.put(context.getPackageName(), List.of("{\"id\":\"g2\",\"type\":\"float_bbs\",\"name\":\"论坛\",\"packagename\":\""
				+ context.getPackageName() + "\",\"activityname\":\"" + ContainerActivity.class.getName() + "\",\"params\":{\"function_code\":2090}}"));
		MainActivity game = startGame();
		shown(game, "论坛").performClick();
		Intent forum = started(context, intent -> intent.hasExtra("params"));
		ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, forum).setup().windowFocusChanged(true).get();
		BBSView view = (BBSView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(PageUrlBuilder.buildPageUrl(context), shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void backLeavesTheActivationPage() throws Exception {
		login("q1", "1001", "", "");
		MainActivity game = startGame();
		CryptoUtils.invokeSdkActivity(game, new Intent().putExtra("function_code", 270).putExtra("is_in_sdk_call", true), heard::add);
		ContainerActivity page = page(game, 270);
		await(() -> views(page.getWindow().getDecorView(), new ArrayList<View>()).stream().anyMatch(view -> view instanceof EditText));
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theSecondQuitPageShowsTheActivityFetchedAtTheFirst() throws Exception {
		MainActivity game = startGame();
		ExistCallBack callBack = new ExistCallBack() {
			public void exit() {
				heard.add("exit");
			}

			public void cancel() {
				heard.add("cancel");
			}
		};
		ChannelSdkInterface.getInstance(game).exit(callBack);
		ContainerActivity first = page(game, QihuChannelSdk.FUNCTION_QUIT);
		await(com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder::isAdsSuccess);
		await(() -> new File(com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder.getPicturePath()).length() > 0);
		first.onBackPressed();
		ChannelSdkInterface.getInstance(game).exit(callBack);
		ContainerActivity second = page(game, QihuChannelSdk.FUNCTION_QUIT);
		assertTrue(views(second.findViewById(android.R.id.content), new ArrayList<View>()).stream()
				.anyMatch(view -> QihooService.QUIT_ACTIVITIES.get(0)[1].equals(((TextView) view).getText().toString())));
		QuitView view = (QuitView) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(120, ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void function2091AnswersItsCallerWithAnEmptyResultAndCloses() throws Exception {
		MainActivity game = startGame();
		CryptoUtils.invokeSdkActivity(game, new Intent().putExtra("function_code", 2091), json -> heard.add(String.valueOf(json)));
		ContainerActivity page = page(game, 2091);
		assertEquals("[null]", heard.toString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void afterARestartTheAutoLoginCheckFindsTheStoredLogin() throws Exception {
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		logIn(page(startGame(), 257), "alice", "secret");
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
		logIn(page(startGame(), 257), "alice", "secret");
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
		logIn(page(game, 257), "alice", "secret");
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
