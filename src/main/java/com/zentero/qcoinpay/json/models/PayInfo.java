package com.zentero.qcoinpay.json.models;

/** What the Q-coin pay screen shows and hands on: the order amount and the account. */
public class PayInfo {
	public String amount;
	public String loginName;
	public String qcoinBalance;
	public String resetMobile;
	public String resetEmail;
	public String resetToken;
	public String mobileUserId;
	public String mobileToken;
	public String mobileSign;
}
