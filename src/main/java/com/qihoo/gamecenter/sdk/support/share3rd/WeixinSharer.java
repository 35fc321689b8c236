package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Shares to a WeChat chat or the timeline with WeChat's open SDK. */
public class WeixinSharer extends BaseSharer {
	/** The sharer whose request WeChat has yet to answer, and that request's transaction. */
	private static WeixinSharer waiting;
	private String transaction;
	private final IWXAPI api;

	private WeixinSharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback);
		String appId = NetworkUtils.getWeixinAppKey(context);
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	public static WeixinSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		return new WeixinSharer(context, shareKey, callback);
	}

	@Override
	public void shareUrl(String url, String title, String desc, String thumb, boolean toFriends) {
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = title;
		message.description = desc;
		send(message, toFriends);
	}

	@Override
	public void shareImage(String imageUrl, boolean toFriends) {
		WXImageObject image = new WXImageObject();
		image.imagePath = imageUrl;
		send(new WXMediaMessage(image), toFriends);
	}

	private void send(WXMediaMessage message, boolean toFriends) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = shareKey + System.currentTimeMillis();
		req.message = message;
		req.scene = toFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			finish(STATE_FAILED, "-1", "未检测到微信客户端");
			return;
		}
		transaction = req.transaction;
		waiting = this;
	}

	/** WeChat's answer to a share, which its entry activity hands on: to the sharer that sent it. */
	public static void onShareResp(SendMessageToWX.Resp resp) {
		WeixinSharer sharer = waiting;
		if (sharer == null || !sharer.transaction.equals(resp.transaction)) {
			return;
		}
		waiting = null;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sharer.finish(STATE_SUCCESS, "0", "分享成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			sharer.finish(STATE_CANCEL, String.valueOf(resp.errCode), "分享取消");
		} else {
			sharer.finish(STATE_FAILED, String.valueOf(resp.errCode), "分享失败");
		}
	}
}
