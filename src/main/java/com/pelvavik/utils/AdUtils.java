package com.pelvavik.utils;

import android.app.Activity;

/**
 * 广告桥: the game's activity, for the engine's ad calls.
 */
public class AdUtils {
	public static Activity activity;
}
