package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
	final KeyboardInfo info;

	public Keyboard(Context context, KeyboardInfo info) {
		this.info = info;
	}

	/** The keyboard's height in pixels. */
	public int getHeight() {
		int rows = (info.keys.length + info.columns - 1) / info.columns;
		return rows * info.rowHeight;
	}
}
