package com.jallenex.mmm.qihu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.support.wxlogin.WXLoginer;

/** The entry WeChat answers a sign-in request at: hands the answer to the current WXLoginer. */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (WXLoginer.getCurrentLogin2() != null) {
			WXLoginer.getCurrentLogin2().handleIntent(getIntent());
		}
		finish();
	}
}
