package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.service.AccountServiceConnector;
import com.qihoo.gamecenter.sdk.login.plugin.account.service.BindResult;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.ConfigUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.sdk.core.AuthSession;

import java.util.LinkedList;

/**
 * The accounts that can log in again: those the app store's account service knows (connected
 * through {@link AccountServiceConnector}, asked through {@link AccountAgent}) and the one whose
 * login cookie the token store keeps.
 */
public class AccountHelper {
	private final Context context;
	private final AccountAgent agent;
	private final AccountServiceConnector connector;
	private LinkedList<String> accounts = new LinkedList<String>();

	public AccountHelper(Context context, Intent intent) {
		this.context = context;
		this.agent = new AccountAgent(context, intent);
		this.connector = new AccountServiceConnector(context);
	}

	public void connectAccountService(final AccountServiceListener listener) {
		connector.connect(new AccountServiceConnector.ConnectionListener() {
			@Override
			public void onConnected(ComponentName name, IBinder binder, BindResult result) {
				agent.setAccountService(binder == null ? null : AuthSession.Stub.asInterface(binder));
				agent.setLoginListener(result);
				listener.onAccountServiceConnected(agent.hasService());
			}

			@Override
			public void onDisconnected(ComponentName name) {
				agent.setAccountService(null);
				listener.onAccountServiceDisconnected();
			}
		});
	}

	public AuthSession getAccountService() {
		return agent.getAccountService();
	}

	public void requestUserList(final UserListListener listener) {
		agent.fetchUserList(new UserListCallback() {
			@Override
			public void onUserList(String[] users) {
				listener.onGotUserList(users);
			}
		});
	}

	public LinkedList<String> parseUserList(String[] userList) {
		LinkedList<String> list = new LinkedList<String>();
		if (userList != null) {
			for (String user : userList) {
				if (!TextUtils.isEmpty(user)) {
					list.add(user);
				}
			}
		}
		return list;
	}

	public void setAccounts(LinkedList accounts) {
		this.accounts = accounts;
	}

	/** The user logged out at the end of the last session (the flag its logout leaves). */
	public boolean isLoggedOutLastTime() {
		return ConfigUtils.getBoolean(context, "gamecenter_sdk_plugin_key_logout");
	}

	public boolean canAutoLoginByService(boolean check) {
		return agent.hasService() && !accounts.isEmpty();
	}

	/** The token store has an account for the login cookie kept from the last login. */
	public boolean canAutoLoginFromLocal(boolean check) {
		String qt = LoginCookieUtils.getCookieString();
		return !TextUtils.isEmpty(qt) && !TextUtils.isEmpty(UserTokenDbHelper.getInstance(context).getAccByQt(qt));
	}

	public void release() {
		connector.disconnect();
	}
}
