package com.qihoo.gamecenter.sdk.imageloader;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.SdkServerTest;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest extends SdkServerTest {

	@Test
	public void loadsAnImageFromTheServerIntoAView() throws Exception {
		ImageLoaderManager.getInstance(context);
		ImageView view = new ImageView(context);
		ImageLoaderManager.displayImage(System.getProperty(ServerConfig.SERVER_PROPERTY) + "/float/icon.png", view,
				ImageLoaderManager.buildDisplayOptions(null, null, null));
		await(() -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
