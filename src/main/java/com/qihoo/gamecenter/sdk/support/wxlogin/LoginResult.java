package com.qihoo.gamecenter.sdk.support.wxlogin;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** The end of a WeChat sign-in: 1 with WeChat's auth code, or -1 with what went wrong. */
public class LoginResult {
	public int loginResCode;
	public String loginResMessage;
	public String loginToastTxt;
	/** The auth code WeChat gave, for the account server. */
	public String authCode;

	public static LoginResult create(BaseResp resp, int code, String message, String toast) {
		LoginResult result = new LoginResult();
		result.loginResCode = code;
		result.loginResMessage = message;
		result.loginToastTxt = toast;
		if (resp instanceof SendAuth.Resp) {
			result.authCode = ((SendAuth.Resp) resp).code;
		}
		return result;
	}
}
