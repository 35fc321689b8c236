package com.qihoo.gamecenter.sdk.login.plugin.account.service;

/**
 * Stand-in for the addresses of the app stores' account services (Qiku's and the normal one):
 * their packages, service classes, actions and signing-key hashes are not in the first commit.
 * These name services that no device has, so binding finds no package ("not installed").
 */
public class BindParam {
	public static final BindParam emQikuAppStoreBindParam = new BindParam("com.example.qiku.appstore");
	public static final BindParam emNormalAppStoreBindParam = new BindParam("com.example.appstore");

	private final String packageName;

	private BindParam(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return packageName + ".AccountService";
	}

	public String getAction() {
		return packageName + ".action.ACCOUNT_SERVICE";
	}

	public String getPublicKey() {
		return "";
	}
}
