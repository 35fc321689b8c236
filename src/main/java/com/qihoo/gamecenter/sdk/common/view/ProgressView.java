package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A loading overlay: a spinner and a line of text. */
public class ProgressView extends LinearLayout {
	private final TextView text;

	public ProgressView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(activity));
		text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		addView(text);
		setVisibility(GONE);
	}

	public void showLoading(String message) {
		text.setText(message);
		setVisibility(VISIBLE);
	}
}
