package com.qihoo.gamecenter.sdk.suspend.cache;

import android.widget.ImageView;

import lombok.Getter;
import lombok.Setter;

/** A view waiting for its image, and whether its download has started. */
@Getter
@Setter
public class PendingView {
	private ImageView view;
	private boolean thumb;
	private boolean loading;
}
