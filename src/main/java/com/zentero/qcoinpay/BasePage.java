package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.payview.customview.TitleBarView;
import com.zentero.qcoinpay.utils.DisplayUtils;

/**
 * A full-screen page of the Q-coin host: its title bar over its content. A page builds itself
 * through either initView() (content in onCreateView) or initPage() (content in initView(parent, config)).
 */
public abstract class BasePage {
	protected Activity activity;
	/** The orientation the content was built for, "IS_PORT" or "IS_LAND"; pages use either name. */
	protected String mDirection;
	protected String direction;
	private RelativeLayout rootView;

	public BasePage(Activity activity) {
		this.activity = activity;
	}

	public void initView() {
		initPage();
	}

	public void initPage() {
		rootView = new RelativeLayout(activity);
		rootView.setBackgroundColor(0xFFFFFFFF);
		RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		TitleBarView titleBar = createTitleBar();
		if (titleBar != null) {
			rootView.addView(titleBar, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			contentLP.addRule(RelativeLayout.BELOW, titleBar.getId());
		}
		RelativeLayout content = new RelativeLayout(activity);
		rootView.addView(content, contentLP);
		Configuration config = DisplayUtils.getConfiguration(activity);
		onCreateView(content, config);
		initView(content, config);
	}

	public View getView() {
		return rootView;
	}

	public void onCreateView(RelativeLayout parent, Configuration config) {
	}

	public void initView(RelativeLayout parent, Configuration config) {
	}

	protected TitleBarView createTitleBar() {
		return null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	protected void onBackPressed() {
		onExit();
	}

	protected void onExit() {
	}

	protected void onHide() {
	}
}
