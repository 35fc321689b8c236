package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.domain.SslVersionProvider;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.GameApp;
import standin.PayService;
import standin.QihooService;
import standin.StandInServer;

/** Starts the stand-in server, points the SDK at it (its hosts and public key) and starts the SDK's context. */
public abstract class SdkServerTest {
	protected final Application context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		System.setProperty(ServerConfig.SERVER_PROPERTY, server.url());
		System.setProperty("qihoo.server.key", PayService.PUBLIC_KEY);
		installSigned(context);
		ModuleLauncher.init(context);
		CurrentUser.initCryptKey(context);
	}

	/** The package installed signed, as a device's installer gives it: with the SDK's bundled certificate. */
	public static void installSigned(Application context) {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] {new Signature(SslVersionProvider.getInstance().getCer(context, null))};
	}

	@After
	public void stopServer() {
		System.clearProperty(ServerConfig.SERVER_PROPERTY);
		System.clearProperty("qihoo.server.key");
		CurrentUser.clearCookies();
		QihooService.ACCOUNTS.clear();
		QihooService.EXPIRED.clear();
		QihooService.HOSTS.clear();
		QihooService.HEARTBEATS.clear();
		QihooService.WEIBO_BOUND.clear();
		QihooService.WEIBO_SHARES.clear();
		PayService.USERS.clear();
		GameApp.SIGNED.clear();
		server.stop();
	}

	/** Signs a user in: the login cookies the SDK keeps, and the stand-in's account for them. */
	protected static void login(String q, String qid, String mobile, String email) {
		CurrentUser.saveCookies(new String[] {"Q=" + q + "; path=/", "T=t" + q + "; path=/"});
		QihooService.ACCOUNTS.put(q, new String[] {qid, mobile, email});
	}

	/** Runs the main looper (where tasks deliver) until done holds, for at most 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
