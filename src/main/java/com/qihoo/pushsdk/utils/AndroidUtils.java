package com.qihoo.pushsdk.utils;

import java.util.Random;

public class AndroidUtils {
	private static final Random random = new Random();

	/** A random number from min to max, both included. */
	public static int randInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
