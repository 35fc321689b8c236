package com.qihoo.sdk.core;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the app store's account service interface (an AIDL interface of the app store
 * app, which can't be had). No such app is on this device, so nothing binds it: asInterface
 * answers null for any binder that is not a local session.
 */
public interface AuthSession {
	int getUserList(String packageName, String appKey, int count, String[] result);

	int logout(String packageName, String account, String appKey, String[] result);

	int autoLogin(String packageName, String account, String appKey, int loginType, String authUrl, String qt,
			String qid, String[] result);

	abstract class Stub {
		public static final String DESCRIPTOR = "com.qihoo.sdk.core.AuthSession";

		public static AuthSession asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof AuthSession ? (AuthSession) local : null;
		}
	}
}
