package com.zentero.qcoinpay.common;

/** The Q-coin screens' text, by key. */
public class ResUtils {

	public enum StringKey {
		pay_amount("支付金额："),
		tip_yuan("元"),
		tip_logname("登录账号："),
		tip_qcoin_amount("360币余额："),
		tip_ge("个"),
		tip_paypwd("请输入支付密码"),
		error_pwd_none("请输入密码"),
		paymode_btn_nor("确认支付"),
		tip_findpassword("忘记密码？"),
		mp_check_fail("密码校验失败，请重新输入"),
		tip_nomore("密码错误次数过多，支付已锁定"),
		tip_nomore2("请稍后重试，或登录"),
		tip_nomore3("找回密码"),
		tip_setpaypwd("设置支付密码"),
		tip_nopaypwd("您还没有设置支付密码，设置后才能使用360币支付"),
		tip_setmobilepwd("设置手机支付密码"),
		tip_nomobilepwd("您还没有设置手机支付密码，设置后才能使用360币支付"),
		illegal_input_repeat("密码不能是重复的数字"),
		illegal_input_loopup("密码不能是连续递增的数字"),
		illegal_input_loopdown("密码不能是连续递减的数字"),
		illegal_input_other("密码输入有误"),
		set_mobile_pwd("设置手机支付密码"),
		mobile_pwd_hint1("请输入6位数字手机支付密码"),
		confirm_mobile_pwd("确认手机支付密码"),
		input_mobile_pwd_to_validate_identity("请再次输入手机支付密码");

		final String text;

		StringKey(String text) {
			this.text = text;
		}
	}

	public static String getString(StringKey key) {
		return key.text;
	}
}
