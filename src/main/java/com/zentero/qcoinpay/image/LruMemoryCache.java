package com.zentero.qcoinpay.image;

import android.util.LruCache;

public class LruMemoryCache<K, V> extends LruCache<K, V> {

	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}

	public void clear() {
		evictAll();
	}
}
