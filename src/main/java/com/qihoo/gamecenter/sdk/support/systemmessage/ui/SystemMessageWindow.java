package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The system-message page: a title bar with a close button over the message list. The first commit
 * names no message source, so the list holds only the message the caller asked to expand (README).
 */
public class SystemMessageWindow extends LinearLayout {

	public interface OnCloseListener {
		void onWindowCloseClick();
	}

	private final LinearLayout list;
	private String expandMsg;

	public SystemMessageWindow(Activity activity, final OnCloseListener listener, boolean landscape) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(activity);
		bar.setBackgroundColor(0xff2d7bd6);
		TextView title = new TextView(activity);
		title.setText("系统消息");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(v -> listener.onWindowCloseClick());
		bar.addView(close);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		list = new LinearLayout(activity);
		list.setOrientation(VERTICAL);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void prepareList() {
		list.removeAllViews();
	}

	public void setExpandMsg(String expandMsg) {
		this.expandMsg = expandMsg;
	}

	public void showList() {
		TextView item = new TextView(getContext());
		item.setTextColor(Color.DKGRAY);
		item.setText(TextUtils.isEmpty(expandMsg) ? "暂无消息" : expandMsg);
		list.addView(item);
	}

	public void release() {
		list.removeAllViews();
	}
}
