package com.pelvavik.channel.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel SDK as the game calls it: ads with their other/channel fallback, pay and exit. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkInterfaceTest {
	private final List<String> calls = new ArrayList<String>();
	private ChannelSdkInterface sdk;

	@Before
	public void setUp() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			Constants.SDK_AD_URL = "http://127.0.0.1:" + s.getLocalPort() + "/ad/switch?p=";
			Constants.SDK_ADIT_PARAM_URL = "http://127.0.0.1:" + s.getLocalPort() + "/ad/param?p=";
		}
		Utils.initConfig(RuntimeEnvironment.getApplication());
		for (int i = 0; Utils.getAdIntervalTime() != 30000; i++) {
			Thread.sleep(20);
		}
		Constants.IS_OPEN_AD = "1";
		Constants.IS_OPEN_INTERSTITIAL_AD = "1";
		Constants.IS_OPEN_OTHER_AD = "0";
		Constants.IS_FIRST_OTHER_VIDEO_AD = "0";
		Constants.IS_FIRST_OTHER_BANNER_AD = "0";
		Constants.IS_CLOSE_CNIAD_OPEN_OTHERIAD = "0";
		Constants.IS_FULL_SCREEN_CLICK = "0";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelSdkInterface.getInstance(activity);
		// a fresh instance: the shared one keeps the time of the last interstitial that other tests showed
		sdk = new ChannelSdkInterface();
	}

	private ChannelAdCallBack record(final String name) {
		return new ChannelAdCallBack() {
			@Override
			public void onSuccess() {
				calls.add(name + ":success");
			}

			@Override
			public void onFailed() {
				calls.add(name + ":failed");
			}
		};
	}

	@Test
	public void adsFallBackAndEndInTheCallersCallback() {
		// interstitial: the channel's ad fails, no other ad is open, the caller hears it
		sdk.showAD(record("interstitial"), 1);
		sdk.getAdCallBack().onFailed();
		// a second interstitial inside INTERVAL_TIME fails at once
		sdk.showAD(record("again"), 1);
		// reward video: the channel's video plays through
		sdk.showAD(record("video"), 2);
		sdk.getAdCallBack().onSuccess();
		// banner: the channel's banner fails, no other banner is open
		sdk.showAD(record("banner"), 3);
		sdk.getAdCallBack().onBannerFailed();
		// hiding the banners answers nothing
		sdk.showAD(record("hide"), -3);
		assertEquals("[interstitial:failed, again:failed, video:success, banner:failed]", calls.toString());
	}

	@Test
	public void switchesSteerTheAds() {
		Constants.IS_OPEN_AD = "0";
		sdk.showAD(record("closed"), 2);
		Constants.IS_OPEN_AD = "1";
		Constants.IS_OPEN_INTERSTITIAL_AD = "0";
		sdk.showAD(record("no interstitial"), 1);
		assertEquals("[closed:failed, no interstitial:failed]", calls.toString());
	}

	@Test
	public void payReadsTheGoodsByIndexAndExitCallsBack() {
		ChannelSdkInterface channel = new ChannelSdkInterface() {
			@Override
			protected void pay(String price, String productName, String payCode) {
				calls.add(price + "/" + productName + "/" + payCode);
				super.pay(price, productName, payCode);
			}
		};
		channel.doChannelPay(1, new ChannelPayCallBack() {
			@Override
			public void paySuccess() {
				calls.add("paid");
			}

			@Override
			public void payFail() {
				calls.add("failed");
			}

			@Override
			public void payCancel() {
				calls.add("cancelled");
			}
		});
		sdk.exit(new ExistCallBack() {
			@Override
			public void exit() {
				calls.add("exit");
			}

			@Override
			public void cancel() {
				calls.add("cancel");
			}
		});
		assertEquals("[12/130金币/mmm_002, failed, exit]", calls.toString());
	}
}
