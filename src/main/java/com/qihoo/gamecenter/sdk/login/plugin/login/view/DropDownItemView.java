package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/** One account of the login screen's drop-down list; the selected one is marked. */
public class DropDownItemView extends TextView {
	public interface DropDownItemListener {
		void onItemSelected(String item, int position);
	}

	private final String mode;

	public DropDownItemView(Context context, String mode) {
		super(context);
		this.mode = mode;
		setTextColor(Color.BLACK);
	}

	public void bind(final String item, String selectedItem, final DropDownItemListener listener, final int position, int count) {
		setText(item);
		setBackgroundColor(item.equals(selectedItem) ? 0xffdcecff : Color.WHITE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemSelected(item, position);
				}
			}
		});
	}
}
