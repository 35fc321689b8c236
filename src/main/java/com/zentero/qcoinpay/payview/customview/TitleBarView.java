package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.utils.DisplayUtils;

/** A page's title bar: a back button and the title. */
public class TitleBarView extends RelativeLayout {
	private final TextView back;
	private final TextView title;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF5F5F5);
		int height = DisplayUtils.dip2px(context, 48);
		back = new TextView(context);
		back.setText("< 返回");
		back.setTextColor(0xFF0C67FF);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(DisplayUtils.dip2px(context, 12), 0, DisplayUtils.dip2px(context, 12), 0);
		addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		title = new TextView(context);
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		lp.addRule(CENTER_HORIZONTAL);
		addView(title, lp);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setBackAction(OnClickListener action) {
		back.setOnClickListener(action);
	}
}
