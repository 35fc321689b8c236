package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/** Shares a link or a picture to one target and tells its callback how it went. */
public abstract class BaseSharer {
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_CANCEL = 2;
	public static final int STATE_FAILED = 3;

	public interface SharerCallback {
		void onResult(int state, String resultCode, String resultMessage);
	}

	protected final Context context;
	protected final String shareKey;
	private SharerCallback callback;

	protected BaseSharer(Context context, String shareKey, SharerCallback callback) {
		this.context = context;
		this.shareKey = shareKey;
		this.callback = callback;
	}

	/** toFriends: to a friend or chat; else to the target's public feed (timeline, Qzone, Weibo). */
	public abstract void shareUrl(String url, String title, String desc, String thumb, boolean toFriends);

	public abstract void shareImage(String imageUrl, boolean toFriends);

	public SharerCallback getCallback() {
		return callback;
	}

	protected void finish(int state, String resultCode, String resultMessage) {
		if (callback != null) {
			callback.onResult(state, resultCode, resultMessage);
		}
	}

	public void release() {
		callback = null;
	}
}
