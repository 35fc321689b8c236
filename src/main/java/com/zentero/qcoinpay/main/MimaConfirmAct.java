package com.zentero.qcoinpay.main;

import com.qihoo.safepay.keyboard.TokenKeyboardView;

/** Takes the confirming entry of a new mobile password from the secure keyboard. */
public interface MimaConfirmAct {

	void getToken(TokenKeyboardView keyboard);
}
