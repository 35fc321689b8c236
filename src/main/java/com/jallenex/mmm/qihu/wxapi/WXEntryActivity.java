package com.jallenex.mmm.qihu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.support.wxlogin.WXLoginer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The entry WeChat answers at: a share's answer goes to the WeixinSharer that waits for it, a
 * sign-in's (and WeChat's requests) to the current WXLoginer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, NetworkUtils.getWeixinAppKey(this)).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		if (WXLoginer.getCurrentLogin2() != null) {
			WXLoginer.getCurrentLogin2().onReq(req);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendMessageToWX.Resp) {
			WeixinSharer.onShareResp((SendMessageToWX.Resp) resp);
		} else if (resp instanceof SendAuth.Resp && WXLoginer.getCurrentLogin2() != null) {
			WXLoginer.getCurrentLogin2().onResp(resp);
		}
	}
}
