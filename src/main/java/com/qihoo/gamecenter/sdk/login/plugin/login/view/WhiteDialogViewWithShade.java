package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A white dialog with a message and two buttons, over a shade that covers the screen. */
public class WhiteDialogViewWithShade extends FrameLayout {
	private final DialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		setBackgroundColor(0x80000000);
		setClickable(true);
		dialogView = new DialogView(context);
		addView(dialogView, new LayoutParams(-2, -2, Gravity.CENTER));
	}

	public DialogView getDialogView() {
		return dialogView;
	}

	/** Back closes the dialog as its listener decides. */
	public void handleBack() {
		if (dialogView.listener != null) {
			dialogView.listener.onClose();
		}
	}

	public static class DialogView extends LinearLayout {
		private final TextView textView;
		private final Button leftButton;
		private final Button rightButton;
		private DialogButtonListener listener;

		DialogView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			textView = new TextView(context);
			textView.setTextColor(Color.BLACK);
			addView(textView);
			LinearLayout buttons = new LinearLayout(context);
			leftButton = new Button(context);
			rightButton = new Button(context);
			buttons.addView(leftButton);
			buttons.addView(rightButton);
			addView(buttons);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLeftClick();
					}
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRightClick();
					}
				}
			});
		}

		public void setText(String text) {
			textView.setText(text);
		}

		public void setLeftButtonText(String text) {
			leftButton.setText(text);
		}

		public void setRightButtonText(String text) {
			rightButton.setText(text);
		}

		public void setListener(DialogButtonListener listener) {
			this.listener = listener;
		}
	}
}
