package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat app's entry of the open SDK's requests (the app can't be had): the user
 * sends each share as asked, and the answer goes back to the asking app's entry as WeChat's open SDK
 * sends it (an answer to the request's transaction, with WeChat's token).
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.transaction = new SendMessageToWX.Req(intent.getExtras()).transaction;
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			MMessageActV2.Args answer = new MMessageActV2.Args();
			answer.targetPkgName = intent.getStringExtra(ConstantsAPI.APP_PACKAGE);
			answer.content = "weixin://sendresp";
			answer.bundle = new Bundle();
			resp.toBundle(answer.bundle);
			answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
			MMessageActV2.send(this, answer);
		}
		finish();
	}
}
