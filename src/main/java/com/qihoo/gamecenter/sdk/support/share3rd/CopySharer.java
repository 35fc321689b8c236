package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/** "Share" by copying the link (with its title) or the picture's address to the clipboard. */
public class CopySharer extends BaseSharer {

	private CopySharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback);
	}

	public static CopySharer getInstance(Context context, String shareKey, SharerCallback callback) {
		return new CopySharer(context, shareKey, callback);
	}

	@Override
	public void shareUrl(String url, String title, String desc, String thumb, boolean toFriends) {
		copy(TextUtils.isEmpty(title) ? url : title + " " + url);
	}

	@Override
	public void shareImage(String imageUrl, boolean toFriends) {
		copy(imageUrl);
	}

	private void copy(String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
		finish(STATE_SUCCESS, "0", "已复制到剪贴板");
	}
}
