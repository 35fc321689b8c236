package com.qihoo.gamecenter.sdkdownload.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbevan.utils.ApkUtils;
import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdkdownload.task.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.download.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest extends SdkServerTest {

	@Test
	public void downloadsWithProgressIntoTheCacheAndCancels() throws Exception {
		AtomicLong progress = new AtomicLong();
		DownloadListener listener = new DownloadListener() {
			@Override
			public void onProgress(DownloadTask task, long downloaded, long total) {
				progress.set(downloaded);
			}

			@Override
			public void onStatusChanged(DownloadTask task) {
			}
		};
		File dir = new File(context.getCacheDir(), "GameDownload");
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
		String url = System.getProperty("qihoo.server") + "/download?size=20000";
		DownloadTask task = DownloadTaskManager.getInstance().startDownload(url, null, listener);
		await(() -> task.status == DownloadTask.STATUS_DONE);
		assertEquals(20000, progress.get());
		assertEquals(new File(dir, task.hash + ".apk").getPath(), task.filePath);
		assertEquals(20000, new File(task.filePath).length());

		DownloadTask slow = DownloadTaskManager.getInstance().startDownload(url.replace("20000", "4000000"), null, listener);
		await(() -> slow.status == DownloadTask.STATUS_RUNNING);
		DownloadTaskManager.getInstance().cancelTask(slow);
		assertEquals(DownloadTask.STATUS_CANCELED, slow.status);
		await(slow.future::isDone);
		Thread.sleep(200);
		assertFalse(new File(slow.filePath).exists());
		assertTrue(slow.downloadedSize < 4000000);
	}

	@Test
	public void aDownloadedApkIsOfferedToTheInstaller() throws Exception {
		File apk = new File(context.getCacheDir(), "game.apk");
		Files.copy(new File("target/mmm.ap_").toPath(), apk.toPath());
		assertTrue(ApkUtils.install(context, apk.getPath()));
		Intent offered = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offered.getAction());
		assertEquals("application/vnd.android.package-archive", offered.getType());
		assertEquals("com.android.packageinstaller", offered.getComponent().getPackageName());
	}
}
