/*
 * Hosts the Unity player and forwards each lifecycle, permission, new-intent and activity-result
 * callback to the ChannelSdkInterface instance it gets for this activity. On creation it
 * initializes that SDK, requests an ad with the argument 3 and empty callbacks, and stores itself
 * in the static activity fields of AdUtils and PayUtils. Each override calls super first, so the
 * Unity player handles an event before the SDK does.
 */
package com.pelvavik.mmm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvavik.channel.common.ChannelAdCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.utils.AdUtils;
import com.pelvavik.utils.PayUtils;

public class MainActivity extends UnityPlayerActivity {
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Unity player is set up before the SDK is initialized and the ad is requested.
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate: 1");
		//初始化SDK
		ChannelSdkInterface.getInstance(this).initSdk();
		
		//显示广告
		ChannelSdkInterface .getInstance(this).showAD(new ChannelAdCallBack() {
			// Both ad results are ignored, so a failed ad changes nothing here.
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailed() {
				
			}
		},3);
		
		Log.i(TAG, "onCreate: 2");
		// These static fields are assigned only after the SDK calls above, so the ad and payment
		// helpers cannot reach this activity before then.
		AdUtils.activity = this;
		PayUtils.activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChannelSdkInterface.getInstance(this).onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		ChannelSdkInterface.getInstance(this).onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ChannelSdkInterface.getInstance(this).onStart();
		Log.i(TAG, "onStart: ");
	}

	@Override
	public void onStop() {
		super.onStop();
		ChannelSdkInterface.getInstance(this).onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChannelSdkInterface.getInstance(this).onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ChannelSdkInterface.getInstance(this).onRestart();
	}


	/**
	 * 权限请求结果回调
	 * 
	 * @param requestCode requestCode
	 * @param permissions Permission
	 * @param grantResults PERMISSION_GRANTED or PERMISSION_DENIED
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		// The base class receives the permission result before it is forwarded to the SDK.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ChannelSdkInterface.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ChannelSdkInterface.getInstance(this).onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ChannelSdkInterface.getInstance(this).onActivityResult(requestCode, resultCode,data);
	}
}
