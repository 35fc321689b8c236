package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.MenuData;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatingIconInfo;
import com.qihoo.gamecenter.sdk.suspend.personal2.CurrgameConfigEntity;

import java.util.List;

/**
 * The floating icon on an activity, at its left edge: a round placeholder icon (the server's icon
 * image over it when the image loader runs), a red dot for news, and a menu that the icon opens.
 * A menu of more than five items shows four and a "more" entry that shows the rest.
 */
public class FloatingIconCallbackHelper {
	private static FloatingIconCallbackHelper instance;
	private final Activity activity;
	private LinearLayout root;
	private FrameLayout icon;
	private TextView label;
	private View dot;
	private LinearLayout menu;

	/** One icon at a time: asking for another activity's removes the old icon. */
	public static synchronized FloatingIconCallbackHelper getInstance(Activity activity) {
		if (instance == null || (activity != null && instance.activity != activity)) {
			if (instance != null) {
				instance.destroyAndHide();
			}
			instance = new FloatingIconCallbackHelper(activity);
		}
		return instance;
	}

	private FloatingIconCallbackHelper(Activity activity) {
		this.activity = activity;
	}

	public void show(List items, MenuData more, FloattingIconCallback callback, FloatingIconInfo info) {
		destroyAndHide();
		if (activity == null) {
			return;
		}
		root = new LinearLayout(activity);
		icon = new FrameLayout(activity);
		ImageView image = new ImageView(activity);
		image.setImageDrawable(shape(GradientDrawable.OVAL, 0xff2e7d32));
		icon.addView(image, new FrameLayout.LayoutParams(dp(48), dp(48)));
		label = new TextView(activity);
		label.setText("游戏");
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		icon.addView(label, new FrameLayout.LayoutParams(dp(48), dp(48)));
		dot = new View(activity);
		dot.setBackground(shape(GradientDrawable.OVAL, Color.RED));
		dot.setVisibility(View.GONE);
		icon.addView(dot, new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.END));
		if (info != null) {
			ImageLoaderManager.displayImage(info.iconUrl, image, ImageLoaderManager.buildDisplayOptions(null, null, null));
		}
		menu = new LinearLayout(activity);
		menu.setBackground(shape(GradientDrawable.RECTANGLE, 0xeeffffff));
		menu.setVisibility(View.GONE);
		int shown = items.size() > 5 ? 4 : items.size();
		for (int i = 0; i < shown; i++) {
			addItem(items.get(i), callback);
		}
		if (shown < items.size()) {
			addMore(items.subList(shown, items.size()), more, callback);
		}
		icon.setOnClickListener(v -> {
			boolean open = menu.getVisibility() != View.VISIBLE;
			menu.setVisibility(open ? View.VISIBLE : View.GONE);
			if (open) {
				callback.handleIconEvent(5);
				callback.handleIconEvent(1);
			}
		});
		root.addView(icon);
		root.addView(menu);
		activity.addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
	}

	private void addItem(Object item, FloattingIconCallback callback) {
		FloattingIconCallback.MenuData data = new FloattingIconCallback.MenuData();
		data.param = item;
		data.text = item instanceof CurrgameConfigEntity ? ((CurrgameConfigEntity) item).getName() : String.valueOf(item);
		menu.addView(entry(data.text, v -> callback.onMenuItemClick(data)));
	}

	private void addMore(List rest, MenuData more, FloattingIconCallback callback) {
		menu.addView(entry(more.text, v -> {
			menu.removeView(v);
			for (Object item : rest) {
				addItem(item, callback);
			}
			callback.handleIconEvent(4);
		}));
	}

	private TextView entry(String text, View.OnClickListener listener) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setPadding(dp(8), dp(12), dp(8), dp(12));
		view.setOnClickListener(listener);
		return view;
	}

	/** Removes the icon and its menu from the activity. */
	public void destroyAndHide() {
		if (root != null && root.getParent() instanceof ViewGroup) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		root = null;
	}

	public void setButtonVisible(boolean visible) {
		if (icon != null) {
			icon.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setText(String text) {
		if (label != null) {
			label.setText(text);
		}
	}

	/** Marks the icon as having news, or not. */
	public void setNewMessage(boolean on) {
		if (dot != null) {
			dot.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/** Whether the icon shown now is marked as having news. */
	public boolean hasNewMessage() {
		return root != null && dot.getVisibility() == View.VISIBLE;
	}

	private GradientDrawable shape(int shape, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		return drawable;
	}

	private int dp(int dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density);
	}
}
