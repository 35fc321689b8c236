package com.qihoo.gamecenter.sdk.suspend.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends SdkServerTest {

	@Test
	public void servesFromMemoryThenDiskThenDownloads() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ImageDiskCache.init(context);
		String url = System.getProperty(ServerConfig.SERVER_PROPERTY) + "/float/icon.png";
		new File(ImageDiskCache.getInstance().getCachePathByUrl(url)).delete();
		ImageLoader loader = ImageLoader.getInstance(context);

		ImageView downloaded = new ImageView(context);
		loader.display(url, downloaded, false);
		await(() -> downloaded.getDrawable() != null);
		assertTrue(new File(ImageDiskCache.getInstance().getCachePathByUrl(url)).exists());

		ImageView fromMemory = new ImageView(context);
		loader.display(url, fromMemory, false);
		assertEquals(48, ((BitmapDrawable) fromMemory.getDrawable()).getBitmap().getWidth());

		stopServer();
		loader.recycleBitmaps();
		ImageView fromDisk = new ImageView(context);
		loader.display(url, fromDisk, false);
		await(() -> fromDisk.getDrawable() != null);
		assertEquals(48, ((BitmapDrawable) fromDisk.getDrawable()).getBitmap().getWidth());
	}
}
