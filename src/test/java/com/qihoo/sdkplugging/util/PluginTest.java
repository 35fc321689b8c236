package com.qihoo.sdkplugging.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.stat.StatReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import standin.SdkNetService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private StandInServer server;
	private Context context;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(0);
		context = RuntimeEnvironment.getApplication();
		ModuleLauncher.init(context);
		apk = "plugin apk bytes".getBytes("UTF-8");
		SdkNetService.PLUGINS.put(5, apk);
		SdkNetService.PLUGIN_VERSIONS.put(5, 700);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PluginConfig.PluginItem item(String md5) {
		PluginConfig.PluginItem item = new PluginConfig.PluginItem();
		item.pluginId = 5;
		item.pluginVersion = 700;
		item.url = server.url() + "/plugin/file?id=5";
		item.md5 = md5;
		item.needUpdate = true;
		return item;
	}

	/** The plugin file is downloaded, its MD5 checked, and it is stored under the plugin dir. */
	@Test
	public void downloadStoresThePluginWhoseMd5Matches() throws Exception {
		PluginConfig.PluginItem item = item(SdkNetService.md5(apk));
		assertTrue(PluginDownloader.downloadPluginItem(context, item));
		assertEquals(2, item.status);
		File stored = new File(PluggingUtils.getPluginDir(context) + "360SDK_5_700.zip");
		assertArrayEquals(apk, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void md5MismatchStoresNothing() {
		PluginConfig.PluginItem item = item("00000000000000000000000000000000");
		assertFalse(PluginDownloader.downloadPluginItem(context, item));
		assertEquals(4, item.status);
		assertFalse(new File(PluggingUtils.getPluginDir(context) + "360SDK_5_700.zip").exists());
	}

	/** The framework reads the signature; a file that is no APK has none (3). */
	@Test
	public void signatureOfAFileThatIsNoApkIsUnreadable() throws Exception {
		File file = new File(context.getFilesDir(), "not.apk");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		assertEquals(3, SignatureUtils.checkSignature(context, file.getPath()));
	}

	@Test
	public void statReporterRelaysTheEvent() {
		DebugFlags.debugMode = true;
		try {
			StatReporter.onEvent("login_start", new HashMap<String, String>());
		} finally {
			DebugFlags.debugMode = false;
		}
		assertTrue(ShadowLog.getLogsForTag("CommonModule.ModuleLauncher").get(0).msg.contains("1/50034"));
	}
}
