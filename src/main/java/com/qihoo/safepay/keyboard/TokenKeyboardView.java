package com.qihoo.safepay.keyboard;

import android.content.Context;

/** The secure keyboard of the confirming entry, whose digest becomes the new password's token. */
public class TokenKeyboardView extends KeyboardView {

	public TokenKeyboardView(Context context) {
		super(context);
	}
}
