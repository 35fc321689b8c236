package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.DrawableUtils;

/** The box of the secure keyboard's entry: one cell per digit, a dot for each digit typed. */
public class MobileKeyBoardEditView extends LinearLayout {
	private static final int CELLS = 6;

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setClickable(true);
		for (int i = 0; i < CELLS; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(0xFF333333);
			cell.setBackground(DrawableUtils.createBorderDrawable(0xFFFFFFFF, 0, 0xFFDDDDDD, 1));
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setLength(int length) {
		for (int i = 0; i < CELLS; i++) {
			((TextView) getChildAt(i)).setText(i < length ? "●" : "");
		}
	}

	public void clear() {
		setLength(0);
	}
}
