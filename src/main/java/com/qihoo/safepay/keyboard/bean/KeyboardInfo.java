package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

/** The layout of a digit keyboard: 1 is the portrait one, 2 the landscape one. */
public class KeyboardInfo {
	public static final String[] STANDARD_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "←"};

	public int type;
	public int columns = 3;
	public String[] keys = STANDARD_KEYS;
	/** Height of one key row, in pixels. */
	public int rowHeight;

	public static KeyboardInfo newStandardInstance(Context context, int type) {
		KeyboardInfo info = new KeyboardInfo();
		info.type = type;
		float density = context.getResources().getDisplayMetrics().density;
		info.rowHeight = (int) ((type == 2 ? 40 : 50) * density + 0.5f);
		return info;
	}
}
