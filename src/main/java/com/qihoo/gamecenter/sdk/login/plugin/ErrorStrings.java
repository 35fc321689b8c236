package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;

import java.util.EnumMap;
import java.util.Map;

/** The login part's error texts, by key. */
public class ErrorStrings {
	public enum Key {
		pay_login_name_can_not_be_empty, pay_login_name_isnotexist_error, pay_login_account_invalid, pay_login_pwd_error,
		pay_security_code_hint_tip, pay_security_code_error, pay_login_fail, pay_login_too_times,
		pay_login_name_or_pwd_error, pay_login_expiry, serverret_autch_wronge_toomuch_times, serverret_account_disabled,
		serverret_account_invalid, serverret_phonenum_empty, serverret_phone_length, serverret_login_failed
	}

	public enum ErrorKey {
		network_not_connected
	}

	private static final Map<Key, String> TEXTS = new EnumMap<Key, String>(Key.class);

	static {
		TEXTS.put(Key.pay_login_name_can_not_be_empty, "用户名不能为空");
		TEXTS.put(Key.pay_login_name_isnotexist_error, "用户名不存在");
		TEXTS.put(Key.pay_login_account_invalid, "账号无效");
		TEXTS.put(Key.pay_login_pwd_error, "密码错误");
		TEXTS.put(Key.pay_security_code_hint_tip, "请输入验证码");
		TEXTS.put(Key.pay_security_code_error, "验证码错误");
		TEXTS.put(Key.pay_login_fail, "登录失败，请稍后再试");
		TEXTS.put(Key.pay_login_too_times, "登录次数过多，请稍后再试");
		TEXTS.put(Key.pay_login_name_or_pwd_error, "用户名或密码错误");
		TEXTS.put(Key.pay_login_expiry, "登录已过期，请重新登录");
		TEXTS.put(Key.serverret_autch_wronge_toomuch_times, "验证错误次数过多，请稍后再试");
		TEXTS.put(Key.serverret_account_disabled, "账号已被禁用");
		TEXTS.put(Key.serverret_account_invalid, "账号无效");
		TEXTS.put(Key.serverret_phonenum_empty, "手机号不能为空");
		TEXTS.put(Key.serverret_phone_length, "手机号长度不正确");
		TEXTS.put(Key.serverret_login_failed, "登录失败");
	}

	public static String getString(Key key) {
		return TEXTS.get(key);
	}

	public static String getString(ErrorKey key) {
		return ErrorMessages.getString(ErrorMessages.StringId.valueOf(key.name()));
	}

	public static String getMessage(ErrorKey key) {
		return getString(key);
	}
}
