package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Shares through another app's share screen (ACTION_SEND to its package); the app answers in onActivityResult. */
public abstract class AppSharer extends BaseSharer {
	public static final int REQUEST_SHARE = 10103;
	private final String packageName;

	protected AppSharer(Context context, String shareKey, SharerCallback callback, String packageName) {
		super(context, shareKey, callback);
		this.packageName = packageName;
	}

	@Override
	public void shareUrl(String url, String title, String desc, String thumb, boolean toFriends) {
		String text = TextUtils.isEmpty(desc) ? url : desc + " " + url;
		send(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text));
	}

	@Override
	public void shareImage(String imageUrl, boolean toFriends) {
		send(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl)));
	}

	private void send(Intent intent) {
		intent.setPackage(packageName);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			finish(STATE_FAILED, "-1", "未安装分享应用");
			return;
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHARE) {
			if (resultCode == Activity.RESULT_OK) {
				finish(STATE_SUCCESS, "0", "分享成功");
			} else {
				finish(STATE_CANCEL, "-1", "分享取消");
			}
		}
	}
}
