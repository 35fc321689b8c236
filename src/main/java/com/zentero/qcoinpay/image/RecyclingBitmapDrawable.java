package com.zentero.qcoinpay.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable that recycles its bitmap once the cache lets go of it. */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int cacheRefCount;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setCached(boolean isCached) {
		cacheRefCount += isCached ? 1 : -1;
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
