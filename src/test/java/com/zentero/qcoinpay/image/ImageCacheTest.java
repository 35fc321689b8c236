package com.zentero.qcoinpay.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static RecyclingBitmapDrawable image() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		return new RecyclingBitmapDrawable(res, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void keepsBitmapsAndEvictsTheLeastRecentlyUsedOne() {
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
		params.memCacheSize = 100 * 100 * 4 * 2;
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", null); // a fresh cache of this size
		ImageCache cache = ImageCache.getInstance(params);
		RecyclingBitmapDrawable first = image();
		RecyclingBitmapDrawable second = image();
		cache.put("first", first);
		cache.put("second", second);
		assertSame(first, cache.get("first"));
		cache.put("third", image());
		assertNull(cache.get("second"));
		assertTrue(second.getBitmap().isRecycled());
		assertSame(first, cache.get("first"));
		assertFalse(first.getBitmap().isRecycled());
	}
}
