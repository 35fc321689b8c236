package com.zentero.qcoinpay.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	public static GradientDrawable createBorderDrawable(int fillColor, int radius, int strokeColor, int strokeWidth) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fillColor);
		d.setCornerRadius(radius);
		d.setStroke(strokeWidth, strokeColor);
		return d;
	}

	public static Drawable createStateDrawable(int normalColor, int disabledColor, int pressedColor, int radius) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {-android.R.attr.state_enabled}, createBorderDrawable(disabledColor, radius, disabledColor, 0));
		states.addState(new int[] {android.R.attr.state_pressed}, createBorderDrawable(pressedColor, radius, pressedColor, 0));
		states.addState(new int[0], createBorderDrawable(normalColor, radius, normalColor, 0));
		return states;
	}
}
