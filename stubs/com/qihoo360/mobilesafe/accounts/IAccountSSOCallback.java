package com.qihoo360.mobilesafe.accounts;

/** Stand-in for the callback interface of Mobile Safe's sign-on service (see {@link IAccountSSOService}). */
public interface IAccountSSOCallback {
	void onFinish(String result);

	abstract class Stub implements IAccountSSOCallback {
	}
}
