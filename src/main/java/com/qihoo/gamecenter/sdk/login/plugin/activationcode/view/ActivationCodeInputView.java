package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The activation-code form: the code's field, a submit button and, when the config gives one, a link. */
public class ActivationCodeInputView extends LinearLayout {
	public interface Callback {
		void onSubmit(String code);

		void onLinkClick();
	}

	private final EditText codeInput;
	private final Button submitButton;
	private final TextView linkView;
	private Callback callback;

	public ActivationCodeInputView(Context context, String dialogType) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setText("请输入激活码");
		addView(title);
		codeInput = new EditText(context);
		codeInput.setTextColor(Color.BLACK);
		addView(codeInput);
		submitButton = new Button(context);
		submitButton.setText("激活");
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSubmit(codeInput.getText().toString().trim());
				}
			}
		});
		addView(submitButton);
		linkView = new TextView(context);
		linkView.setTextColor(0xff168fff);
		linkView.setText(dialogType);
		linkView.setVisibility(TextUtils.isEmpty(dialogType) ? View.GONE : View.VISIBLE);
		linkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onLinkClick();
				}
			}
		});
		addView(linkView);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

}
