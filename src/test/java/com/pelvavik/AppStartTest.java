package com.pelvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.channel.QihuChannelSdkTest;
import com.pelvavik.channel.common.ChannelPayCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.JkyxActivity;
import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;
import com.pelvavik.mmm.MainActivity;
import com.pelvavik.utils.AdUtils;
import com.pelvavik.utils.PayUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.GameApp;
import standin.LoginService;
import standin.PayService;
import standin.QihooService;
import standin.StandInServer;

/**
 * The app's start: splash, then the game activity with the channel SDK, which starts the game-centre
 * SDK with the manifest's settings, logs in and pays. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		ShadowLog.stream = System.out;
		server = StandInServer.start(0);
		Constants.SDK_AD_URL = server.url() + "/ad/switch?p=";
		Constants.SDK_ADIT_PARAM_URL = server.url() + "/ad/param?p=";
		// the host: the SDK's servers are the stand-in (hosts and public key), and the package is installed signed, as on a device
		System.setProperty(ServerConfig.SERVER_PROPERTY, server.url());
		System.setProperty("qihoo.server.key", PayService.PUBLIC_KEY);
		SdkServerTest.installSigned(context);
		SuspendServiceManager.getInstance(context).stop();
		QihuChannelSdkTest.dropHostManager();
		QihuChannelSdkTest.dropIconManager();
		// the stand-in's data: a host, the floating icon's menu item, a user
		QihooService.HOSTS.put("localhost", "127.0.0.2");
		QihooService.FLOAT_MENUS.put(context.getPackageName(), List.of("{\"id\":\"g1\",\"type\":\"float_personal\",\"name\":\"我的\"}"));
		LoginService.USERS.put("alice", new String[] {"secret", "1001"});
	}

	@After
	public void stopServer() {
		SuspendServiceManager.getInstance(context).stop();
		System.clearProperty(ServerConfig.SERVER_PROPERTY);
		System.clearProperty("qihoo.server.key");
		CurrentUser.clearCookies();
		QihooService.HOSTS.clear();
		QihooService.FLOAT_MENUS.clear();
		QihooService.ACCOUNTS.clear();
		LoginService.USERS.clear();
		PayService.USERS.clear();
		PayService.ORDERS.clear();
		GameApp.SIGNED.clear();
		server.stop();
	}

	@Test
	public void splashForwardsToTheGameWhichStartsTheChannelSdk() throws Exception {
		JkyxActivity splash = Robolectric.buildActivity(JkyxActivity.class).setup().get();
		View content = splash.findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ImageView);
		assertEquals("com.pelvavik.channel.QihuChannelSdk", Utils.getConfigMapValStr("M_CCLS"));

		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity activity = game.get();
		ChannelSdkInterface sdk = ChannelSdkInterface.getInstance(activity);
		assertNotNull(sdk);
		assertEquals(Utils.getConfigMapValStr("M_CCLS"), sdk.getClass().getName());
		assertSame(activity, AdUtils.activity);
		assertSame(activity, PayUtils.activity);
		// onResume reaches the channel SDK, which hides the navigation keys.
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

		// the SDK's start, with the manifest's settings: the host table and the icon's forum link (a signed request) are stored, the icon shows its menu
		SdkServerTest.await(() -> !PrefUtils.getString(context, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		SdkServerTest.await(() -> context.getSharedPreferences("qihoo_suspend", 0).getString("bbs_url", "").startsWith("https://bbs.example/forum"));
		SdkServerTest.await(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return QihuChannelSdkTest.views(activity.findViewById(android.R.id.content), new ArrayList<View>()).stream()
					.anyMatch(view -> "我的".equals(((TextView) view).getText().toString()));
		});
		// the login page; the signed package keeps the login cookie
		ContainerActivity login = QihuChannelSdkTest.page(activity, 257);
		List<View> fields = QihuChannelSdkTest.views(login.findViewById(android.R.id.content), new ArrayList<View>());
		fields.removeIf(view -> !(view instanceof EditText || view instanceof Button));
		((EditText) fields.get(0)).setText("alice");
		((EditText) fields.get(1)).setText("secret");
		((Button) fields.get(2)).performClick();
		SdkServerTest.await(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return login.isFinishing();
		});
		assertEquals("at1001", LoginCookieUtils.getStoredUid());
		assertTrue(CurrentUser.isBindEnabled());
		assertTrue(CurrentUser.hasCookies());

		// a pay (function 1035) orders at the stand-in with the manifest's app key and a sign it checked
		sdk.doChannelPay(0, new ChannelPayCallBack() {
			public void paySuccess() {
			}

			public void payFail() {
			}

			public void payCancel() {
			}
		});
		QihuChannelSdkTest.page(activity, 1035);
		SdkServerTest.await(() -> !PayService.ORDERS.isEmpty());
		TreeMap<String, String> order = new TreeMap<String, String>(GameApp.SIGNED.get(GameApp.SIGNED.size() - 1));
		assertEquals(AppConfig.getAppKey(context), order.get("app_key"));
		assertEquals("1001", order.get("user_id"));
		// the same order signed with another secret is refused
		order.remove("sign");
		String wrong = HttpImageAgentImpl.getInstance(context).get("https://mgame.example/internal/mobile_pay.json?" + AppInfo.buildSignedQuery(order, "other"));
		assertEquals(403, new JSONObject(new JSONObject(wrong).getString("content")).getInt("error_code"));
		assertEquals(1, PayService.ORDERS.size());
		game.pause().stop().destroy();
	}
}
