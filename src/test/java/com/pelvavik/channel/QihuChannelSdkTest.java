package com.pelvavik.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvavik.channel.common.ChannelPayCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.pelvavik.channel.common.JkyxActivity;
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
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.url.PageUrlBuilder;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;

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

import standin.LoginService;
import standin.PayService;
import standin.QihooService;

/** The qihu channel from the app's start: the SDK's start and login, pay and exit from the game. */
@RunWith(RobolectricTestRunner.class)
public class QihuChannelSdkTest extends SdkServerTest {
	private final List<String> heard = new ArrayList<String>();

	/** The icon's manager (with the application it keeps) and the host manager are one per process: drop what an earlier test left. */
	@Before
	public void freshSdk() throws Exception {
		clear();
		for (Class<?> single : new Class<?>[] {DomainHostManager.class, SuspendServiceManager.class}) {
			Field instance = single.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void clear() {
		SuspendServiceManager.getInstance(context).stop();
		LoginService.USERS.clear();
		QihooService.FLOAT_MENUS.clear();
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
	private static ContainerActivity page(MainActivity game, int functionCode) {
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
	public void theGameStartsTheSdkWhichShowsItsIconFetchesItsHostsAndLogsIn() throws Exception {
		QihooService.HOSTS.put("localhost", "127.0.0.2");
		QihooService.FLOAT_MENUS.put(context.getPackageName(), List.of("{\"id\":\"g1\",\"type\":\"float_personal\",\"name\":\"我的\"}"));
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
		MainActivity game = startGame();
		assertTrue(ChannelSdkInterface.getInstance(game) instanceof QihuChannelSdk);
		await(() -> !PrefUtils.getString(context, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		shown(game, "我的");

		logIn(page(game, 257), "alice", "secret");
		assertEquals("at1001", LoginCookieUtils.getStoredUid());
		assertTrue(CurrentUser.isBindEnabled());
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
		fixTheRequestKey();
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
		fixTheRequestKey();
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
		first.onBackPressed();
		ChannelSdkInterface.getInstance(game).exit(callBack);
		ContainerActivity second = page(game, QihuChannelSdk.FUNCTION_QUIT);
		assertTrue(views(second.findViewById(android.R.id.content), new ArrayList<View>()).stream()
				.anyMatch(view -> QihooService.QUIT_ACTIVITIES.get(0)[1].equals(((TextView) view).getText().toString())));
	}

	@Test
	public void function2091AnswersItsCallerWithAnEmptyResultAndCloses() throws Exception {
		MainActivity game = startGame();
		CryptoUtils.invokeSdkActivity(game, new Intent().putExtra("function_code", 2091), json -> heard.add(String.valueOf(json)));
		ContainerActivity page = page(game, 2091);
		assertEquals("[null]", heard.toString());
		assertTrue(page.isFinishing());
	}

	private static List<View> views(View view, List<View> found) {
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
		ChannelSdkInterface.getInstance(game).doChannelPay(0, new ChannelPayCallBack() {
			public void paySuccess() {
				heard.add("success");
			}

			public void payFail() {
				heard.add("fail");
			}

			public void payCancel() {
				heard.add("cancel");
			}
		});
		ContainerActivity pay = page(game, QihuChannelSdk.FUNCTION_PAY);
		awaitHeard();
		assertEquals("[fail]", heard.toString());
		assertEquals("600", PayService.ORDERS.values().iterator().next().amount);
		assertTrue(pay.isFinishing());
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
