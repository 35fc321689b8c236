package com.qihoo.gamecenter.sdk.login.plugin.login;

/**
 * What a login request is made of. The login type (2 user name and password, 3 phone token, 4 QT,
 * 5 SMS code) is also its method; the last type started is what the requests report.
 */
public class LoginParams {
	private static int lastLoginType;

	private int loginType;
	private String username;
	private String password;
	private String captchaSc;
	private String captchaUc;
	private String token;
	private String smsCode;
	private String accessToken;
	private String qt;
	private String extras;

	public static String getLoginTypeName() {
		return String.valueOf(lastLoginType);
	}

	public static String getOauth2LoginType() {
		return getLoginTypeName();
	}

	public int getLoginType() {
		return loginType;
	}

	public int getLoginMethod() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
		lastLoginType = loginType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptchaSc() {
		return captchaSc;
	}

	public String getCaptchaUc() {
		return captchaUc;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getQt() {
		return qt;
	}

	public String getExtras() {
		return extras;
	}
}
