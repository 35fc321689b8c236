package com.qihoo.gamecenter.sdk.login.plugin.account.service;

/** The outcome of binding the app store's account service: bound, with which service, and its version. */
public class BindResult {
	public boolean bound;
	public BindParam bindParam;
	public int serviceVersion;
	public boolean newVersion;
}
