package com.zentero.framework.listener;

import android.view.View;

/** A click listener whose callers override either name. */
public class ClickAction implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onClicked(v);
		onClickAction(v);
	}

	public void onClicked(View v) {
	}

	public void onClickAction(View v) {
	}
}
