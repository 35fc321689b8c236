package com.qihoo.gamecenter.sdk.suspend.cache;

import android.graphics.Bitmap;

import lombok.Getter;
import lombok.Setter;

/** A loaded image for the view waiting on key. */
@Getter
@Setter
public class LoadResult {
	private String key;
	private boolean thumb;
	private Bitmap bitmap;
}
