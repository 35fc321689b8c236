package com.qihoo.qpush.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CrashHandler;
import com.qihoo.qpush.report.storage.GlobalConfig;
import com.qihoo.qpush.report.storage.LockFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import standin.PushStatService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilsTest {
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Context context;
	private StandInServer server;

	@Before
	public void pointAtStandIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = StandInServer.start(0);
		GlobalConfig.reportUrl = server.url() + "/pstat/plog.php";
		PushStatService.uploads.clear();
	}

	@After
	public void stop() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
		server.stop();
	}

	private boolean uploaded(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String upload : PushStatService.uploads) {
				if (upload.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void storesAnEventAndUploadsItOnThePolicy() throws Exception {
		HashMap params = new HashMap();
		params.put("stage", "3");
		ReportUtils.onEvent(context, "game_start", params);
		assertTrue(uploaded("\"id\":\"game_start\""));
		assertTrue(uploaded("\"stage\":\"3\""));
		for (int i = 0; i < 50 && !ReportDispatcher.isEmpty(context); i++) {
			Thread.sleep(100);
		}
		assertTrue(ReportDispatcher.isEmpty(context));
	}

	@Test
	public void keepsReportsTheServerDidNotTake() throws Exception {
		GlobalConfig.reportUrl = server.url() + "/no/such/route";
		ReportDispatcher.save(context, new JSONObject(), new JSONObject().put("id", "kept"), false);
		assertFalse(ReportDispatcher.dispatch(context));
		assertFalse(ReportDispatcher.isEmpty(context));
		GlobalConfig.reportUrl = server.url() + "/pstat/plog.php";
		assertTrue(ReportDispatcher.dispatch(context));
		assertTrue(uploaded("\"id\":\"kept\""));
	}

	private Throwable crash(String message) throws Exception {
		final Throwable[] passedOn = {null};
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
		ReportUtils.startSender(context);
		for (int i = 0; i < 50 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++) {
			Thread.sleep(100);
		}
		IllegalStateException crash = new IllegalStateException(message);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(passedOn[0] == crash);
		return crash;
	}

	@Test
	public void reportsACrashAndPassesItOn() throws Exception {
		crash("boom in level 3");
		assertTrue(uploaded("boom in level 3"));
		assertTrue(uploaded("\"type\":\"fatal\""));
	}

	@Test
	public void passesCrashesOnUnreportedPastTheDailyLimit() throws Exception {
		GlobalConfig.setMaxExceptionCount(context, 0);
		try {
			crash("boom past the limit");
			Thread.sleep(1500);
			assertFalse(PushStatService.uploads.toString().contains("boom past the limit"));
		} finally {
			GlobalConfig.setMaxExceptionCount(context, 100);
		}
	}

	/** A lock whose file can't be opened fails, and gives its permit back to the next one on that path. */
	@Test
	public void aFailedLockLeavesThePathFree() throws Exception {
		File notADirectory = new File(context.getFilesDir(), "plain");
		notADirectory.createNewFile();
		String path = new File(notADirectory, "report.lock").getPath();
		try {
			LockFile.create(path).lock();
			fail();
		} catch (Exception expected) {
		}
		ExecutorService other = Executors.newSingleThreadExecutor();
		assertFalse(other.submit(() -> LockFile.create(path).tryLock()).get(5, TimeUnit.SECONDS));
		other.shutdown();
	}
}
