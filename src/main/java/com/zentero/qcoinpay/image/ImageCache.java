/*
 * Holds decoded Drawables in one process-wide LRU memory cache, keyed by string and weighed by
 * bitmap byte size. The first getInstance call fixes the parameters; later calls return the same
 * instance and ignore the ones they pass. RecyclingBitmapDrawable entries are marked as cached on
 * put and unmarked when they are replaced or evicted.
 */
package com.zentero.qcoinpay.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class ImageCache {
	
	private static final String TAG = "ImageCache";

	private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

	private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 5;  // 5MB

	private LruMemoryCache<String, Drawable> memoryCache;

	private ImageCacheParams params;

	private static ImageCache instance = null;

	private ImageCache(ImageCacheParams cacheParams) {
		init(cacheParams);
	}

	public static ImageCache getInstance(ImageCacheParams cacheParams) {
		if (instance == null) {
			instance = new ImageCache(cacheParams);
		}
		return instance;
	}

	private void init(ImageCacheParams cacheParams) {
		params = cacheParams;

		// When the memory cache is disabled, memoryCache stays null, so put does nothing and get
		// returns null.
		if (params.memCacheEnabled) {
			memoryCache = new LruMemoryCache<String, Drawable>(params.memCacheSize) {

				@Override
				protected int sizeOf(String key, Drawable drawable) {				
					final int bitmapSize = getBitmapSize(drawable);
					// A zero-byte entry weighs 1, so every entry counts against the size limit.
					return bitmapSize == 0 ? 1 : bitmapSize;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Drawable oldDrawable, Drawable newDrawable) {
					if (RecyclingBitmapDrawable.class.isInstance(oldDrawable)) {
						((RecyclingBitmapDrawable) oldDrawable).setCached(false);
					}
				}

			};
		}
	}

	public void put(String data, Drawable drawable) {
		if (data != null && drawable != null && memoryCache != null) {			
			if (RecyclingBitmapDrawable.class.isInstance(drawable)) {
				((RecyclingBitmapDrawable) drawable).setCached(true);
			}			
			memoryCache.put(data, drawable);
		}
	}

	public Drawable get(String data) {		
		return memoryCache != null ? memoryCache.get(data) : null;
	}

	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.clear();
			Logger.log(TAG, "Memory cache cleared");
		}
	}

	public static class ImageCacheParams {

		public int memCacheSize = DEFAULT_CACHE_SIZE;

		public boolean memCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;	

		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.05 and 0.8 (inclusive)");
			}
			// Example: 0.5 with a 64 MB heap (67108864 bytes) gives 33554432 bytes.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static int getBitmapSize(Drawable drawable) {
		Bitmap bitmap;
		if (BitmapDrawable.class.isInstance(drawable))
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		else
			bitmap = DisplayUtils.toBitmap(drawable);
		if (VersionUtils.isHoneycombMr1OrLater()) {
			return bitmap.getByteCount();
		}
		// Example: a 100×50 ARGB_8888 bitmap has 400 bytes per row, so both paths give 400 × 50 =
		// 20000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();	
	}

}
