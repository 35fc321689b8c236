package com.qihoo.gamecenter.sdk.common.res;

import java.util.EnumMap;

/** The SDK's user-facing error texts, by id. */
public class ErrorMessages {
	public enum StringId {
		network_not_connected, order_num_achieve_fail, retry_for_recharge_order, pay_on_going,
		pay_errorcode_prefix, pay_errorcode_15, pay_errorcode_16, pay_errorcode_17, pay_errorcode_19, pay_errorcode_1014
	}

	private static final EnumMap<StringId, String> TEXTS = new EnumMap<StringId, String>(StringId.class);

	static {
		TEXTS.put(StringId.network_not_connected, "网络未连接，请检查网络设置");
		TEXTS.put(StringId.order_num_achieve_fail, "获取订单号失败");
		TEXTS.put(StringId.retry_for_recharge_order, "下单失败，请重试");
		TEXTS.put(StringId.pay_on_going, "正在支付，请稍候...");
		// card type name, card number
		TEXTS.put(StringId.pay_errorcode_prefix, "%s（卡号%s）");
		TEXTS.put(StringId.pay_errorcode_15, "充值卡支付失败（错误码15）");
		TEXTS.put(StringId.pay_errorcode_16, "充值卡支付失败（错误码16）");
		TEXTS.put(StringId.pay_errorcode_17, "充值卡支付失败（错误码17）");
		TEXTS.put(StringId.pay_errorcode_19, "充值卡支付失败（错误码19）");
		TEXTS.put(StringId.pay_errorcode_1014, "充值卡支付失败（错误码1014）");
	}

	public static String getString(StringId id) {
		return TEXTS.get(id);
	}

	public static String getMessage(StringId id) {
		return TEXTS.get(id);
	}
}
