/*
 * Holds the state of one login flow for a context and intent: an optional AuthSession, three flags
 * and the last non-auth request. login builds a request through createRequest, which targets
 * either the SDK or the session-backed service. bindRequest gives the request a LoginHost through
 * which it reads the context, intent and session and writes the flags and session back into this
 * agent. doAuth replays the stored request. fetchUserList, removeUser and autoLogin each run on a
 * new thread, read accountService once, and call the session with the package name and app key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.sdk.core.AuthSession;
import com.qihoo.gamecenter.sdk.common.validate.AccountValidator;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.account.service.AppStoreConnectHelper;
import com.qihoo.gamecenter.sdk.login.plugin.account.service.BindResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAgent {
	private Context context;
	private AuthSession accountService;
	private Intent intent;
	/**
	 * Written through the host's setLoginResult.
	 */
	private boolean authenticated = false;
	/**
	 * Written through the host's setBusy.
	 */
	private boolean finished = false;
	/**
	 * Written through the host's setCancelable.
	 */
	private boolean busy = false;
	private BindResult loginListener;
	/**
	 * Set only by login calls with isAuth false; doAuth reuses it.
	 */
	private LoginRequest currentRequest = null;

	public AccountAgent(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public boolean hasService() {
		return accountService != null;
	}

	public void setAccountService(AuthSession service) {
		accountService = service;
	}

	public AuthSession getAccountService() {
		return accountService;
	}

	public void setLoginListener(BindResult listener) {
		loginListener = listener;
	}

	public BindResult getLoginListener() {
		return loginListener;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Clears only the three flags; the session, listener and stored request stay.
	 */
	public void resetFlags() {
		authenticated = false;
		finished = false;
		busy = false;
	}

	/**
	 * 使用上一次的登录请求重新授权
	 */
	public void doAuth(LoginResultCallback callback) {
		LoginLog.logInfo("AccountAgent", "doAuth Entry! last = ",
				currentRequest);
		// With no earlier non-auth login, the callback receives null immediately.
		LoginRequest loginRequest = currentRequest;
		if (loginRequest != null) {
			loginRequest.setCallback(callback);
			loginRequest.doAuthLogin(false);
		} else {
			callback.onResult(null);
		}
	}

	public void login(LoginResultCallback callback,
			LoginParams loginParams, boolean forceSdk,
			boolean isAuth, boolean silent) {
		LoginRequest loginRequest = createRequest(callback,
				loginParams, forceSdk);
		if (!isAuth)
			currentRequest = loginRequest;
		Log.e("mytest", "req.doLogin");
		loginRequest.doLogin(isAuth, silent);
	}

	private LoginRequest createRequest(LoginResultCallback callback,
			LoginParams loginParams, boolean forceSdk) {
		LoginRequest loginRequest = null;
		// The SDK path is chosen when there is no session, forceSdk is set, or the login type is
		// 4. For example, a bound session with type 4 still goes to SdkLoginRequest.
		if (accountService == null || forceSdk
				|| loginParams.getLoginType() == 4) {
			Log.e("mytest", "getLoginReq LoginReqToSdk");
			loginRequest = new SdkLoginRequest(loginParams, callback);
		} else {
			Log.e("mytest", "getLoginReq LoginReqToService");
			loginRequest = new ServiceLoginRequest(loginParams, callback);
		}
		bindRequest(loginRequest);
		return loginRequest;
	}

	private void bindRequest(LoginRequest request) {
		// Every request gets its own host object, but all of them share this agent's fields.
		request.setHost(new LoginRequest.LoginHost() {
			@Override
			public Context getContext() {
				return AccountAgent.this.context;
			}

			@Override
			public Intent getIntent() {
				return AccountAgent.this.intent;
			}

			@Override
			public void setLoginResult(boolean result) {
				AccountAgent.this.authenticated = result;
			}

			@Override
			public void setBusy(boolean finished) {
				AccountAgent.this.finished = finished;
			}

			@Override
			public AuthSession getSession() {
				// Reads the field at call time, so a later setAccountService or setSession is
				// visible to running requests.
				return accountService;
			}

			@Override
			public void setSession(AuthSession session) {
				AccountAgent.this.accountService = session;
			}

			@Override
			public void startLogin(
					LoginResultCallback callback,
					LoginParams loginParams, boolean forceSdk,
					boolean isAuth, boolean silent) {
				// A request may start another login through this host; a non-auth one replaces
				// currentRequest.
				AccountAgent.this.login(callback, loginParams,
						forceSdk, isAuth, silent);
			}

			@Override
			public void finishLogin() {
				// 此方法不需要做什么
			}

			@Override
			public void setCancelable(boolean busy) {
				AccountAgent.this.busy = busy;
			}
		});
	}

	/**
	 * 获得已登录用户名列表 注意回调是在一个新的线程中调用的
	 * 
	 * @param listener
	 *            登录用户名列表更新监听器
	 */
	public void fetchUserList(final UserListCallback listener) {
		new Thread() {
			@Override
			public void run() {
				// Copied once so a later change to accountService does not affect this run.
				AuthSession service = accountService;
				if (service != null) {
					String pkgName = context.getPackageName();
					String appKey = IntentParams
							.getAppKey(context, intent);
					// Two-slot array that the service fills; only slot 1 is parsed.
					String[] result = new String[2];
					try {
						int i = service.getUserList(pkgName, appKey,
								10, result);
						LoginLog.logInfo("AccountAgent", "AccountService.getUserList errno=" + i);
						// Only a return of 0 leads to parsing. Every other value falls through to
						// the null callback.
						if (i == 0) {
							LoginLog.logInfo("AccountAgent", "result[0]=" + (result[0] != null ? result[0] : "null"));
							LoginLog.logInfo("AccountAgent", "result[1]=" + (result[1] != null ? result[1] : "null"));
							try {
								// Expects JSON with an "account" string of ';'-separated ids. For
								// example, {"account":"a;b"} yields ["a","b"].
								JSONObject json = new JSONObject(result[1]);
								String value = json.getString("account");
								String[] idArray = value.split(";");
								listener.onUserList(idArray);
								return;
							} catch (JSONException e) {
								LoginLog.logErrorWithThrowable("USER_LIST", "get remote user list js error!", e);
							}
						}
					} catch (Exception e) {
						LoginLog.logErrorWithThrowable("USER_LIST", "get remote user list error!", e);
					}
				}
				// Reached on a missing session, nonzero errno, bad JSON or an exception. The
				// listener then gets null on this worker thread.
				listener.onUserList(null);
			}
		}.start();
	}

	/**
	 * 移除用户 注意回调是在一个新的线程中调用的
	 * 
	 * @param listener
	 *            移除用户监听器
	 */
	public void removeUser(final RemoveUserCallback listener,
			final String account) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The local token row is removed first, whatever the session state, and its
					// errors are only printed.
					UserTokenDbHelper.getInstance(context).removeUserInfo(account);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
				AuthSession service = accountService;
				if (service != null) {
					String pkgName = context.getPackageName();
					String appKey = IntentParams
							.getAppKey(context, intent);
					String[] result = new String[2];
					try {
						int i = service.logout(pkgName, account, appKey, result);
						LoginLog.logInfo("AccountAgent", "AccountService.logout errno=" + i);
						if (i == 0) {
							LoginLog.logInfo("AccountAgent", "result[0]=" + (result[0] != null ? result[0] : "null"));
							LoginLog.logInfo("AccountAgent", "result[1]=" + (result[1] != null ? result[1] : "null"));
							// Reports true only when logout returns 0; every other path reports
							// false.
							listener.onUserRemoved(true, account);
							return;
						}
					} catch (Exception e) {
						LoginLog.logErrorWithThrowable("AccountAgent", "remove remote user error!", e);
					}
				}
				listener.onUserRemoved(false, account);
			}
		}.start();
	}

	/**
	 * 切换到自动登录状态 在一个新的线程中执行
	 */
	public void autoLogin(final String account,
			final String sdkQt, final String sdkQid) {
		new Thread() {
			@Override
			public void run() {
				AuthSession service = accountService;
				if (service != null) {
					LoginLog.logInfo("AccountAgent", "[autoLogin] APPSTORE_SERVICES_VERSION = " + AppStoreConnectHelper.lastVersion);
					// Requires AppStoreConnectHelper.lastVersion of at least 80; below that it
					// only logs.
					if (AppStoreConnectHelper.lastVersion >= 80) {
						String pkgName = context.getPackageName();
						int type = AccountValidator.getAccountType(account);
						String appKey = IntentParams
								.getAppKey(context, intent);
						String authUrl = null;
						String[] result = new String[2];
						try {
							// sdkQt is masked as "***" in the log while the other arguments are
							// written as they are.
							LoginLog.logInfo("AccountAgent", "[autoLogin] AccountService.autoLogin call pkgName=" + pkgName + "\n"
									+ "account=" + account + "\nappKey=" + appKey
									+ "\nloginType=" + type + "\nauthUrl=" + authUrl
									+ "\nsdkQt=" + (sdkQt != null ? "***" : "null") + "\nsdkQid=" + sdkQid);
							// The outcome goes nowhere but the log; no callback tells the caller
							// whether auto login succeeded.
							int i = service.autoLogin(pkgName, account, appKey,
									type, authUrl, sdkQt,
									sdkQid, result);
							LoginLog.logInfo("AccountAgent", "[autoLogin] AccountService.autoLogin errno=" + i);
							if (i == 0) {
								LoginLog.logInfo("AccountAgent", "result[0]=" + (result[0] != null ? result[0] : "null"));
								LoginLog.logInfo("AccountAgent", "result[1]=" + (result[1] != null ? result[1] : "null"));
							}
						} catch (Exception e) {
							LoginLog.logErrorWithThrowable("AccountAgent", "[autoLogin] error!", e);
						}
					} else {
						LoginLog.logInfo("AccountAgent", "[autoLogin] version not support");
					}
				} else {
					LoginLog.logError("AccountAgent", "[autoLogin] mAccountService == null");
				}
			}
		}.start();
	}
}
