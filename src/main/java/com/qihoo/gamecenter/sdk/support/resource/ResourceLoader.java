/*
 * Singleton that turns resource ids into drawables through DrawableFactory using a stored
 * application context and applies them to views. The by-id methods load through loadDrawable and
 * then use setBackground or set an ImageView drawable. The state variants build a
 * StateListDrawable with one shared rule order, and loadImage hands placeholder drawables to
 * ImageLoaderManager. Every public setter except setBackground catches exceptions and only logs
 * them.
 */
package com.qihoo.gamecenter.sdk.support.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableFactory;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

public class ResourceLoader {
	/**
	 * Set once, on the first getInstance call with a non-null context.
	 */
	private static Context appContext;
	private static ResourceLoader instance;

	private ResourceLoader() {
	}

	public static ResourceLoader getInstance(Context context) {
		// A null context returns null, so callers must check before chaining a call.
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ResourceLoader();
			// Later calls reuse this context and ignore the one they pass.
			appContext = context.getApplicationContext();
		}
		return instance;
	}

	public void setImageById(ImageView view, int resId) {
		try {
			view.setImageDrawable(loadDrawable(resId));
		} catch (Exception e) {
			Log2.error("LoadResource", e.toString());
		}
	}

	public void setBackgroundById(View view, int resId) {
		try {
			setBackground(view, loadDrawable(resId));
		} catch (Exception e) {
			Log2.error("LoadResource", e.toString());
		}
	}

	public Drawable loadDrawable(int resId) {
		// Id 0 means no image and yields null, so the view is left without that drawable.
		if (resId == 0) {
			return null;
		}
		return DrawableFactory.getDrawable(appContext, "", resId);
	}

	public void setStateBackgroundById(View view, int normal, int pressed, int disable) {
		try {
			Drawable normalBG = loadDrawable(normal);
			Drawable pressedBG = loadDrawable(pressed);
			Drawable disableBG = loadDrawable(disable);
			StateListDrawable sld = new StateListDrawable();
			// A StateListDrawable uses the first entry whose states all match, so order matters.
			// Pressed and enabled, or focused and enabled, shows pressed; any other enabled view
			// shows normal; a focused but disabled view shows pressed; and the empty set catches
			// the rest, so a disabled unfocused view shows disable.
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedBG);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressedBG);
			sld.addState(new int[] { android.R.attr.state_enabled }, normalBG);
			sld.addState(new int[] { android.R.attr.state_focused }, pressedBG);
			sld.addState(new int[] {}, disableBG);
			setBackground(view, sld);
		} catch (Exception e) {
			Log2.error("LoadResource", e.toString());
		}
	}

	public void setStateBackground(View view, Drawable normal, Drawable pressed, Drawable disable) {
		try {
			StateListDrawable sld = new StateListDrawable();
			// Same rule order as setStateBackgroundById, but with drawables the caller already
			// holds.
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressed);
			sld.addState(new int[] { android.R.attr.state_enabled }, normal);
			sld.addState(new int[] { android.R.attr.state_focused }, pressed);
			sld.addState(new int[] {}, disable);
			setBackground(view, sld);
		} catch (Exception e) {
			Log2.error("LoadResource", e.toString());
		}
	}

	public void setBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	public void setStateImageById(ImageView view, int normal, int pressed, int disable) {
		try {
			Drawable normalBG = loadDrawable(normal);
			Drawable pressedBG = loadDrawable(pressed);
			Drawable disableBG = loadDrawable(disable);
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedBG);
			sld.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressedBG);
			sld.addState(new int[] { android.R.attr.state_enabled }, normalBG);
			sld.addState(new int[] { android.R.attr.state_focused }, pressedBG);
			sld.addState(new int[] {}, disableBG);
			view.setImageDrawable(sld);
		} catch (Exception e) {
			Log2.error("LoadResource", "", e);
		}
	}

	public void loadImage(ImageView view, String url, int defaultImage, int failureImage, int errorImage) {
		// A null view returns silently; a zero id for any placeholder gives a null drawable for
		// that case.
		if (view == null) {
			return;
		}
		try {

			ImageLoaderManager.displayImage(url, view, ImageLoaderManager.buildDisplayOptions(loadDrawable(defaultImage), loadDrawable(failureImage), loadDrawable(errorImage)));
		} catch (Exception e) {
			Log2.error("LoadResource", "", e);
		}
	}
}
