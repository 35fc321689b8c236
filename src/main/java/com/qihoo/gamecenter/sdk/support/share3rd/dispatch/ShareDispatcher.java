/*
 * Routes a share request, described by string extras on an Intent given to setShareIntent, to one
 * of the sharer singletons, and logs analytics events about it. setShareIntent must be called
 * before share, reportShareCalled or reportShareResult, because each of them reads extras from the
 * stored intent. share records the type, logs a "called" event, picks a sharer by the share_type
 * extra, then calls shareUrl or shareImage by the share_method extra. Unknown values go back
 * through the callback with code 3. The host forwards onResume, onActivityResult2 and onDestroy so
 * the dispatcher can post a delayed failure, pass results to QQSharer's API and release the
 * sharer.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareDispatcher {

	/**
	 * Each share call overwrites this with the share_type extra, so it is null when that extra is
	 * missing; onResume and onActivityResult2 compare against it.
	 */
	private String shareType = "share_default";
	private Context context;
	private BaseSharer sharer;
	private Intent shareIntent;
	private String shareKey;
	/**
	 * onResume clears this each time, and the timeout can only be scheduled while it is false;
	 * nothing in this class sets it to true.
	 */
	public boolean shareStarted = false;
	private Handler handler;

	public ShareDispatcher(Context context) {
		this.context = context;
		// A no-argument Handler binds to the current thread's Looper, so the constructor must run
		// on a thread that has one, normally the main thread.
		this.handler = new Handler();
	}

	public void setShareIntent(Intent intent) {
		shareIntent = intent;
	}

	public String getShareType() {
		return shareType;
	}

	public void share(String shareKey, BaseSharer.SharerCallback callback) {
		this.shareKey = shareKey;
		String type = shareIntent.getStringExtra("share_type");
		String method = shareIntent.getStringExtra("share_method");
		String imgUrl = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String title = shareIntent.getStringExtra("share_title");
		String desc = shareIntent.getStringExtra("share_desc");
		String thumb = shareIntent.getStringExtra("share_icon");
		// shareType and shareKey are assigned before reportShareCalled because the event reads
		// both fields.
		shareType = type;
		reportShareCalled();
		// Stays true only for share2_wx_friends and share2_qq_friends; every other accepted type
		// clears it before the sharer is called.
		boolean createFolder = true;
		if ("share2_wx_timeline".equals(type)) {
			sharer = WeixinSharer.getInstance(context, shareKey, callback);
			createFolder = false;
		} else if ("share2_wx_friends".equals(type)) {
			sharer = WeixinSharer.getInstance(context, shareKey, callback);
		}
		else if ("share2_qq_qzone".equals(type)) {
			sharer = QQSharer.getInstance(context, shareKey, callback);
			createFolder = false;
		} else if ("share2_qq_friends".equals(type)) {
			sharer = QQSharer.getInstance(context, shareKey, callback);
		}
		else if ("share2_weibo".equals(type)) {
			sharer = WeiboSharer.getInstance(context, shareKey, callback);
			createFolder = false;
		}
		else if ("share2_clip_board".equals(type)) {
			sharer = CopySharer.getInstance(context, shareKey, callback);
			createFolder = false;
		} else {
			if (callback != null) {
				callback.onResult(
						3, "-1", "分享类型有误");
			}
			return;
		}

		// The method is checked only after a sharer has been chosen, so a bad method still leaves
		// the new sharer in the field for onResume and onDestroy.
		if ("share_type_url".equals(method)) {
			sharer.shareUrl(shareUrl, title, desc, thumb, createFolder);
		} else if ("share_type_img".equals(method)) {
			sharer.shareImage(imgUrl, createFolder);
		} else {
			if (callback != null) {
				callback.onResult(
						3, "-1",
						"分享方式有误");
			}
		}
	}

	/**
	 * Posts timeoutTask after 3000 ms only when the type is share2_wx_friends, shareStarted is
	 * false and the sharer has a callback. For example, returning from a share2_wx_friends share
	 * with shareStarted false reports failure three seconds later. The flag is then reset, so each
	 * resume is judged on its own.
	 */
	public void onResume(Context context) {
		DebugLog.debug("jw", "resume:" + shareType + ",start share:" + shareStarted);
		if (!TextUtils.isEmpty(shareType) && !shareStarted
				&& "share2_wx_friends".equals(shareType) &&sharer.getCallback() != null) {
			handler.postDelayed(timeoutTask, 3000);
		}
		shareStarted = false;
	}

	// Reports a failed share when no result arrived after returning from the share target
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// The callback is checked again when the task runs, not just when it was posted in
			// onResume.
			if (sharer.getCallback() != null) {
				sharer
						.getCallback()
						.onResult(
								3, "-1",
								"分享失败");
			}
		}
	};

	/**
	 * Passes the result to QQSharer's API only for the two QQ share types and only when that API
	 * object exists.
	 */
	public void onActivityResult2(int requestCode, int resultCode,
			android.content.Intent data) {
		if (QQSharer.getApi() != null
				&& ("share2_qq_qzone".equals(getShareType()) || "share2_qq_friends"
						.equals(getShareType()))) {
			QQSharer.getApi().onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Removes a pending timeoutTask so no failure is reported after the host is destroyed.
	 */
	public void onDestroy() {
		if (sharer != null) {
			sharer.release();
		}

		if (handler != null && timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}

	/**
	 * Every extra that is missing becomes an empty string, so the event always carries the same
	 * ten keys.
	 */
	public void reportShareCalled() {
		HashMap<String, String> evs = new HashMap<String, String>();
		String isFromWebview = shareIntent
				.getStringExtra("share_from");
		String isShareTypeDefalut = shareIntent
				.getStringExtra("share_type_defalut");
		String shareMethod = shareIntent
				.getStringExtra("share_method");
		String shareImg = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");

		evs.put("is_from_webview",
				isFromWebview == null ? "" : isFromWebview);
		evs.put("is_share_type_defalut",
				isShareTypeDefalut == null ? "" : isShareTypeDefalut);
		evs.put("share_type", shareType == null ? ""
				: shareType);
		evs.put("share_method",
				shareMethod == null ? "" : shareMethod);
		evs.put("share_key", shareKey == null ? ""
				: shareKey);
		evs.put("share_title",
				shareTitle == null ? "" : shareTitle);
		evs.put("share_desc",
				shareDesc == null ? "" : shareDesc);
		evs.put("share_url", shareUrl == null ? ""
				: shareUrl);
		evs.put("share_icon",
				shareIcon == null ? "" : shareIcon);
		evs.put("share_img", shareImg == null ? ""
				: shareImg);
		QHStatAgent.onEvent(context,
				"360sdk_social_share_called", evs);
	}

	/**
	 * Uses the same keys as reportShareCalled plus the result code and message. A missing
	 * share_from or share_type_defalut becomes "0" here instead of "".
	 */
	public void reportShareResult(String resultCode, String resultMessage) {
		HashMap<String, String> evs = new HashMap<String, String>();
		String isFromWebview = shareIntent
				.getStringExtra("share_from");
		String isShareTypeDefalut = shareIntent
				.getStringExtra("share_type_defalut");
		String shareMethod = shareIntent
				.getStringExtra("share_method");
		String shareImg = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		evs.put("is_from_webview",
				isFromWebview == null ? "0" : isFromWebview);
		evs.put("is_share_type_defalut",
				isShareTypeDefalut == null ? "0" : isShareTypeDefalut);
		evs.put("share_type", shareType == null ? ""
				: shareType);
		evs.put("share_method",
				shareMethod == null ? "" : shareMethod);
		evs.put("share_key", shareKey == null ? ""
				: shareKey);
		evs.put("share_title",
				shareTitle == null ? "" : shareTitle);
		evs.put("share_desc",
				shareDesc == null ? "" : shareDesc);
		evs.put("share_url", shareUrl == null ? ""
				: shareUrl);
		evs.put("share_icon",
				shareIcon == null ? "" : shareIcon);
		evs.put("share_img", shareImg == null ? ""
				: shareImg);
		evs.put("share_result_code", resultCode);
		evs.put("share_result_msg", resultMessage);
		QHStatAgent.onEvent(context,
				"360sdk_social_share_result", evs);
	}

}
