package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Drawables by name, or a plain rounded shape in the given colour when the name finds none. */
public class DrawableFactory {
	public static Drawable create(Context context, String name, int color) {
		int id = name == null || name.isEmpty() ? 0
				: context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id != 0) {
			return context.getResources().getDrawable(id);
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
		return shape;
	}

	public static Drawable getDrawable(Context context, String name, int resId) {
		if (resId != 0) {
			return context.getResources().getDrawable(resId);
		}
		return create(context, name, 0);
	}
}
