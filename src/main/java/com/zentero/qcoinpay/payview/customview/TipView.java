package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.widget.TextView;

import com.zentero.qcoinpay.common.DrawableUtils;

/** A floating tip shown over the pay screen at a given place. */
public class TipView extends TextView {

	public TipView(Context context) {
		super(context);
		setTextColor(0xFFFFFFFF);
		setPadding(12, 6, 12, 6);
		setBackground(DrawableUtils.createBorderDrawable(0xE0333333, 6, 0xE0333333, 0));
		setVisibility(INVISIBLE);
	}

	public void setTip(int top, int left, String msg) {
		setText(msg);
		setTranslationX(left);
		setTranslationY(top);
	}
}
