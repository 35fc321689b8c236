package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/** The buttons of a {@link WhiteDialogViewWithShade}: left, right, and closing it (back). */
public interface DialogButtonListener {
	void onLeftClick();

	void onRightClick();

	void onClose();
}
