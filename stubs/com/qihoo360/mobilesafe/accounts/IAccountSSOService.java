package com.qihoo360.mobilesafe.accounts;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Mobile Safe's single sign-on service interface (AIDL of an outside app, which can't
 * be had). Without that app nothing binds: asInterface answers null for any binder that is not a
 * local service.
 */
public interface IAccountSSOService {
	void fetchLoginInfo(String param, IAccountSSOCallback callback);

	void postLoginInfo(String loginInfo, IAccountSSOCallback callback);

	abstract class Stub {
		public static final String DESCRIPTOR = "com.qihoo360.mobilesafe.accounts.IAccountSSOService";

		public static IAccountSSOService asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IAccountSSOService ? (IAccountSSOService) local : null;
		}
	}
}
