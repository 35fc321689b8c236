package com.pelvavik.utils;

import android.app.Activity;

/**
 * 支付桥: the game's activity, for the engine's pay calls.
 */
public class PayUtils {
	public static Activity activity;
}
