package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A secure keyboard for a 6-digit password. The digits never leave it: getSec gives their
 * digest. A completed entry that is one digit repeated (200), counts up (300) or down (400) is
 * refused and cleared.
 */
public class KeyboardView extends LinearLayout {
	public static final int PASSWORD_LENGTH = 6;

	public interface OnKeyboardLegalActionListener {
		void onCompleted();

		void onChanged(int length);

		void onError(int errno);
	}

	private Keyboard keyboard;
	private OnKeyboardLegalActionListener listener;
	private final StringBuilder digits = new StringBuilder();

	public KeyboardView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFBBBBBB);
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < keyboard.info.keys.length; i++) {
			if (i % keyboard.info.columns == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyboard.info.rowHeight));
			}
			row.addView(createKey(keyboard.info.keys[i]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	private View createKey(final String key) {
		TextView view = new TextView(getContext());
		view.setText(key);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(22);
		view.setTextColor(Color.BLACK);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF9EC3F0));
		background.addState(new int[0], new ColorDrawable(key.matches("\\d") ? Color.WHITE : 0xFFDDDDDD));
		view.setBackground(background);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				press(key);
			}
		});
		return view;
	}

	private void press(String key) {
		if (key.matches("\\d") && digits.length() < PASSWORD_LENGTH) {
			digits.append(key);
		} else if (!key.matches("\\d") && !key.isEmpty() && digits.length() > 0) {
			digits.deleteCharAt(digits.length() - 1);
		} else {
			return;
		}
		if (listener != null) {
			listener.onChanged(digits.length());
		}
		if (digits.length() == PASSWORD_LENGTH) {
			int errno = weakness();
			if (errno != 0) {
				reset();
				if (listener != null) {
					listener.onError(errno);
					listener.onChanged(0);
				}
			} else if (listener != null) {
				listener.onCompleted();
			}
		}
	}

	private int weakness() {
		boolean same = true, up = true, down = true;
		for (int i = 1; i < digits.length(); i++) {
			int step = digits.charAt(i) - digits.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		return same ? 200 : up ? 300 : down ? 400 : 0;
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	/** The digest of a completed entry; "" before that. */
	public String getSec() {
		if (digits.length() < PASSWORD_LENGTH) {
			return "";
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(digits.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public void reset() {
		digits.setLength(0);
	}

	public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
		this.listener = listener;
	}
}
