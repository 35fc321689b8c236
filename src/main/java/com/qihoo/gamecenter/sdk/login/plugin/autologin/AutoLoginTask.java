/*
 * Decides whether the SDK may sign the user in automatically, and answers a dispatcher callback
 * with a JSON string whose errno is 0 in every branch and whose "autologin" is "true" or "false".
 * dispatch stores the callback, creates a Handler and an AccountHelper, then either answers false
 * at once when there is no network or connects to the account service. The connect callback
 * requests the user list. The list callback parses it and posts the decision back onto the
 * Handler, after which the helper is released. Results go out through that same Handler, so
 * dispatch must run first, on a thread with a Looper.
 */
package com.qihoo.gamecenter.sdk.login.plugin.autologin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccountServiceListener;
import com.qihoo.gamecenter.sdk.login.plugin.request.UserListListener;

import java.util.LinkedList;

/* Checks whether an automatic login is possible and reports the result as JSON to the callback. */
public class AutoLoginTask implements ModuleHandlers.Dispatcher, AccountServiceListener, UserListListener {

    /**
     * Set in dispatch and read when the posted result runs; if it is null, the result is dropped
     * without a call.
     */
    private IDispatcherCallback callback;

    private Handler handler;
    private AccountHelper accountHelper;
    private Context context;
    private Intent intent;

    public AutoLoginTask(Context context) {
        this.context = context;
    }

    @Override
    public void dispatch(Context pContext, Intent pIntent, IDispatcherCallback callback) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "begin CheckAutoLoginTask... ");
        this.intent = pIntent;
        // new Handler() binds to the calling thread's Looper, so the later decision and the
        // callback run on the thread that called dispatch.
        this.handler = new Handler();
        this.callback = callback;
        // Built from the context given to the constructor and from the intent; pContext is used
        // only for the network check.
        this.accountHelper = new AccountHelper(this.context, this.intent);
        // With no network the account service is never contacted and the answer is "false".
        if (!CryptoUtils.isNetworkAvailable(pContext)) {
            LoginLog.logInfo("Plugin.CheckAutoLoginTask", "net work unavilable! can not auto login");
            notifyResult("{\"errno\":0, \"autologin\":\"false\"}");
            return;
        }
        this.accountHelper.connectAccountService((AccountServiceListener) this);
    }

    @Override
    public void onAccountServiceConnected(boolean connected) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "service interface ", this.accountHelper.getAccountService() == null ? "null!" : "getted!");
        // Requests the list whether connected is true or false; the list arrives through
        // onGotUserList.
        fetchRemoteUserList(this);
    }

    @Override
    public void onAccountServiceDisconnected() {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "onAccountSvcDisConnected Entry!");
    }

    @Override
    public void onGotUserList(String[] userList) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "onGotUserList Entry!");
        logUserList(userList);
        // Parsing runs on whatever thread delivered the list; only the decision and the release
        // move to the handler's thread.
        final LinkedList accounts = this.accountHelper.parseUserList(userList);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                AutoLoginTask.this.checkAutoLoginState(accounts);
                // Released only after checkAutoLoginState, because that check reads the helper's
                // accounts and service state.
                AutoLoginTask.this.accountHelper.release();
            }
        });
    }

    private void logUserList(String[] userList) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "userList=");
        if (userList != null) {
            for (String user : userList) {
                if (user != null) {
                    LoginLog.logInfo("Plugin.CheckAutoLoginTask", user);
                } else {
                    LoginLog.logInfo("Plugin.CheckAutoLoginTask", "null");
                }
            }
            return;
        }
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "list null");
    }

    private void fetchRemoteUserList(UserListListener listener) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "fetchRemoteUserList Entry!");
        this.accountHelper.requestUserList(listener);
    }

    private void checkAutoLoginState(LinkedList accounts) {
        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "checkAutoLoginState Entry!");
        // The accounts must be set before the checks below, which read them.
        this.accountHelper.setAccounts(accounts);
        // Order matters: a logout last time wins over any usable credential, then the service is
        // tried before local data, both with true passed. For example, if the user logged out last
        // time and the service could log in, the answer is still "false".
        if (this.accountHelper.isLoggedOutLastTime()) {
            LoginLog.logInfo("Plugin.CheckAutoLoginTask", "detect can not auto login due to logout last time!");
            notifyResult("{\"errno\":0, \"autologin\":\"false\"}");
        } else if (this.accountHelper.canAutoLoginByService(true)) {
            LoginLog.logInfo("Plugin.CheckAutoLoginTask", "detect can auto login by service");
            notifyResult("{\"errno\":0, \"autologin\":\"true\"}");
        } else if (this.accountHelper.canAutoLoginFromLocal(true)) {
            notifyResult("{\"errno\":0, \"autologin\":\"true\"}");
        } else {
            LoginLog.logInfo("Plugin.CheckAutoLoginTask", "detect can not auto login at all!");
            notifyResult("{\"errno\":0, \"autologin\":\"false\"}");
        }
    }

    private void notifyResult(final String result) {
        // The handler is null only before dispatch has run; in that case the result is dropped.
        if (this.handler != null) {
            // Posted with zero delay, so the callback always runs in a later turn of the handler's
            // loop and never inside dispatch or checkAutoLoginState itself.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AutoLoginTask.this.callback != null) {
                        LoginLog.logInfo("Plugin.CheckAutoLoginTask", "result is" + result);
                        AutoLoginTask.this.callback.onFinished(result);
                    }
                }
            }, 0L);
        }
    }
}
