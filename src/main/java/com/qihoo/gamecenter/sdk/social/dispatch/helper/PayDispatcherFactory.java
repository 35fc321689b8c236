package com.qihoo.gamecenter.sdk.social.dispatch.helper;

import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

/** Makes the dispatcher of the pay function codes (bit 0x400). */
public final class PayDispatcherFactory {
	private PayDispatcherFactory() {
	}

	public static Dispatcher create() {
		return new DispatcherPay();
	}
}
