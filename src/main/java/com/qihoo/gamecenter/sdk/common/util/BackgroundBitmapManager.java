/*
 * Keeps one decoded Bitmap per key in a static, reference-counted map, so repeated requests for
 * the same file path or asset name share a single Bitmap. getBitmap decodes files through
 * BitmapUtils, and getAssetsBitmap decodes a stream the caller supplies. Both reuse a cached entry
 * when one exists and add one reference to it. Each successful get must be matched by one
 * recycleBitmap call with the same key; the last release recycles the Bitmap and drops the entry.
 * File paths and asset names share one key space.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

public class BackgroundBitmapManager {

	/**
	 * Maps a key to its entry. An entry is added only with a non-null Bitmap, and it is removed
	 * when its count falls to zero or below.
	 */
	private static HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

	private static String cachePath = null;

	/**
	 * cache，
	 */
	private static class CacheEntry {

		public CacheEntry() {
			bitmap = null;
			refCount = 0;
		}

		public Bitmap bitmap;
		/**
		 * Number of outstanding gets. For example, two getBitmap("a") calls give 2; the first
		 * recycleBitmap("a") leaves 1 and keeps the Bitmap, and the second recycles it.
		 */
		public int refCount;
	}

	/**
	 * 获取bitmap，
	 * 
	 * @param file
	 * @return
	 */
	public static Bitmap getBitmap(String file) {
		CommonLog.debug("UIBackgroundBitmapManager", "getBitmap Entry! file = ", file);
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		Bitmap bitmap = null;
		if (cache.containsKey(file)) {
			CacheEntry cacheEntry = cache.get(file);
			if (cacheEntry != null) {
				bitmap = cacheEntry.bitmap;
				cacheEntry.refCount++;
			}
		}
		if (bitmap == null && !TextUtils.isEmpty(file)) {
			// A failed decode returns null and caches nothing, so the next call for the same key
			// tries the decode again. Passing false leaves the memory-saving options in
			// BitmapUtils switched off.
			bitmap = decodeFile(file, false);
			if (bitmap != null) {
				CacheEntry cacheEntry = new CacheEntry();
				cacheEntry.bitmap = bitmap;
				cacheEntry.refCount = cacheEntry.refCount + 1;
				cache.put(file, cacheEntry);
			}
		}
		return bitmap;
	}


	/**
	 * 获取bitmap，
	 * @param name
	 * @param is
	 * @return
	 */
	public static Bitmap getAssetsBitmap(String name, InputStream is) {
		CommonLog.debug("UIBackgroundBitmapManager", "getAssetsBitmap entry! name = ", name);
		// A stream is required even on a cache hit, where it is not read. The caller keeps
		// ownership of the stream, since nothing here closes it.
		if (TextUtils.isEmpty(name) || is == null) {
			return null;
		}
		Bitmap bitmap = null;
		if (cache.containsKey(name)) {
			CacheEntry cacheEntry = cache.get(name);
			if (cacheEntry != null) {
				bitmap = cacheEntry.bitmap;
				cacheEntry.refCount++;
			}
		}
		if (bitmap == null) {
			bitmap = decodeStream(is);
			if (bitmap != null) {
				CacheEntry cacheEntry = new CacheEntry();
				cacheEntry.bitmap = bitmap;
				cacheEntry.refCount = cacheEntry.refCount + 1;
				cache.put(name, cacheEntry);
			}
		}
		return bitmap;
	}

	
	/**
	 * 获取bitmap
	 * 
	 * @param is
	 * @return
	 */
	private static Bitmap decodeStream(InputStream is) {
		CommonLog.debug("UIBackgroundBitmapManager", "decodeFromStream entry!");
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (Throwable e) {
			CommonLog.error("UIBackgroundBitmapManager", "decode from Stream error!", e);
			e.printStackTrace();
		}
		if (bitmap == null) {
			CommonLog.debug("UIBackgroundBitmapManager", "decode from stream failed");
		}
		return bitmap;
	}

	/**
	 * 从文件解码bitmap
	 * 
	 * @param path
	 */
	private static Bitmap decodeFile(String path, boolean needCutBackground) {
		CommonLog.debug("UIBackgroundBitmapManager", "decodeFromFile Entry! path = ", path);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.decodeFile(path, needCutBackground);
		} catch (Throwable e) {
			CommonLog.error("UIBackgroundBitmapManager", "getBitmap error", e);
		} 
		if (bitmap == null) {
			CommonLog.debug("UIBackgroundBitmapManager", "decode failed");
		}
		return bitmap;
	}

	/**
	 * 释放
	 * 
	 * @param file
	 */
	public static void recycleBitmap(String file) {
		CommonLog.debug("UIBackgroundBitmapManager", "recycleBitmap file = ", file);
		if (TextUtils.isEmpty(file)) {
			return;
		}
		if (cache.containsKey(file)) {
			CacheEntry cacheEntry = cache.get(file);
			if (cacheEntry != null) {
				// Releasing a key that was never fetched does nothing. Once the Bitmap is
				// recycled, every holder of it must stop drawing it.
				cacheEntry.refCount = cacheEntry.refCount - 1;
				if (cacheEntry.refCount <= 0) {
					if (cacheEntry.bitmap != null && !cacheEntry.bitmap.isRecycled()) {
						cacheEntry.bitmap.recycle();
						cacheEntry.bitmap = null;
					}
					cache.remove(file);
				}
			}
		}
	}

	/**
	 * The path is only stored and returned by this class; the decode methods never read it.
	 */
	public static void setCachePath(String path) {
		cachePath = path;
	}

	public static String getCachePath() {
		return cachePath;
	}
}
