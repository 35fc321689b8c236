/*
 * Connects to an external account service by trying binding steps in order and reports the outcome
 * through a ConnectionListener. connect stores the listener, then runs an app-store binding step
 * and, if that bind cannot be started, a fallback step that reports onConnected with all-null
 * arguments straight away. When the bind does start, the service callback and a 2-second Handler
 * timeout share a BindState, so whichever comes first decides what the listener hears; a
 * connection arriving after the timeout is ignored. The listener and connection fields are shared
 * by all steps, and disconnect unbinds the connection most recently created.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 账号服务绑定器
 */
public class AccountServiceConnector {

    /**
     * Receives the result of connect; onConnected with all-null arguments means no account service
     * is usable, because nothing could be bound or the bind timed out.
     */
    public interface ConnectionListener {
        void onDisconnected(ComponentName name);

        void onConnected(ComponentName name, IBinder binder, BindResult result);
    }

    private Context context;
    private ConnectionListener listener;
    private ServiceConnection connection;
    public static int lastStatus = -2;

    public AccountServiceConnector(Context context) {
        this.context = context;
        return;
    }

    /**
     * Steps run in list order and the loop stops at the first whose attempt returns true.
     * FallbackStep always returns true, so every call ends either with a pending bind or with an
     * immediate null onConnected. Each call replaces the stored listener.
     */
    public void connect(ConnectionListener listener) {
        LoginLog.logInfo("Plugin.AccountSvcConnector", new Object[]{"doConnect Entry!"});
        this.listener = listener;
        List steps = new LinkedList();
        steps.add(new AppStoreBindStep());
        steps.add(new FallbackStep());
        Iterator iterator = steps.iterator();
        // 依次尝试各绑定方式，直到有一种成功
        while (iterator.hasNext()) {
            if (((ConnectStep) iterator.next()).attempt()) {
                break;
            }
        }

        return;
    }

    public void disconnect() {
        LoginLog.logInfo("Plugin.AccountSvcConnector", new Object[]{"doDisConnect Entry!"});
        this.unbind();
        return;
    }

    /**
     * Does nothing until a bind attempt has created a connection; the field is not cleared
     * afterwards.
     */
    private void unbind() {
        if (this.connection != null) {
            this.context.unbindService(this.connection);
        }
        return;
    }

    /**
     * Strategy used by connect: execute runs only when isAvailable is true, and a true result
     * stops the step chain.
     */
    private abstract class ConnectStep {
        public boolean attempt() {
            if (isAvailable()) {
                return execute();
            }
            return false;
        }

        public abstract boolean isAvailable();

        public abstract boolean execute();
    }

    /**
     * 无可用服务时回退到SDK登录
     */
    private class FallbackStep extends ConnectStep {
        private FallbackStep() {
            super();
        }

        /**
         * Reports the null result on the calling thread and returns true, so the chain always ends
         * here.
         */
        @Override
        public boolean execute() {
            LoginLog.logInfo("Plugin.AccountSvcConnector",
                    new Object[]{"无法绑定任何服务，只能使用SDK登录注册。"});
            if (AccountServiceConnector.this.listener != null) {
                AccountServiceConnector.this.listener.onConnected(null, null, null);
            }
            return true;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * 绑定手机助手账号服务
     */
    private class AppStoreBindStep extends ConnectStep {
        /**
         * Wall-clock start of the bind, used only to log how long the service took to connect.
         */
        private long bindStartTime = 0L;

        private AppStoreBindStep() {
            super();
        }

        /**
         * True means bindService accepted the request; the listener is told the outcome later, by
         * the service callback or the timeout.
         */
        @Override
        public boolean execute() {
            boolean bound = bindAppStoreService();
            LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService", "dobind res: ", Boolean.valueOf(bound));
            if (bound) {
                LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                        new Object[]{"绑定手机助手账号服务成功，等待手机助手账号服务回调"});
                return true;
            }
            return false;
        }

        /**
         * Builds the ServiceConnection before binding because bindAccountService passes it to
         * bindService. The returned value is result.bound, and the same BindResult object later
         * reaches the listener with the version details filled in.
         */
        private boolean bindAppStoreService() {
            bindStartTime = System.currentTimeMillis();
            final BindResult result = new BindResult();
            final BindState state = new BindState();
            AccountServiceConnector.this.connection = new ServiceConnection() {
                // Keeps the listener from hearing onConnected again if the system calls
                // onServiceConnected a second time on this connection object.
                boolean handled = false;

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (AccountServiceConnector.this.listener != null) {
                        AccountServiceConnector.this.listener.onDisconnected(name);
                    }
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"onServiceDisconnected"});
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // The timeout has already reported a null result, so a late connection is
                    // dropped instead of producing a second onConnected.
                    if (state.timedOut) {
                        LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                                new Object[]{"bind appstore service timeout!"});
                        return;
                    }
                    // Set before the handled check so the timeout runnable sees success even on a
                    // repeated callback.
                    state.connected = true;
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"bind appstore service finished!"});
                    if (handled) {
                        return;
                    }
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"Bind cost=" + (System.currentTimeMillis() - AppStoreBindStep.this.bindStartTime)});
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"calling uid: " + Binder.getCallingUid()});
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"calling pid: " + Binder.getCallingPid()});
                    LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                            new Object[]{"onServiceConnected"});
                    if (AccountServiceConnector.this.listener != null) {
                        AccountServiceConnector.this.listener.onConnected(name, binder, result);
                    }
                    handled = true;
                }
            };
            AppStoreConnectHelper.bindAccountService(AccountServiceConnector.this.context,
                    AccountServiceConnector.this.connection, result);
            if (result.bound) {
                // 2秒内未收到连接回调则视为绑定超时
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                                new Object[]{"timeout check entry!"});
                        // Example: bind starts at 0 ms and the service connects at 1500 ms, so
                        // connected is true when this runs at 2000 ms and nothing is reported. If
                        // it connects at 2500 ms instead, this sets timedOut, reports null, and
                        // the later callback returns early.
                        if (state.connected) {
                            LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                                    new Object[]{"appstore service bind fine!"});
                            return;
                        }
                        LoginLog.logInfo("Plugin.AccountSvcConnector.BindAppStoreService",
                                new Object[]{"appstore service bind timeout!"});
                        state.timedOut = true;
                        if (AccountServiceConnector.this.listener != null) {
                            AccountServiceConnector.this.listener.onConnected(null, null, null);
                        }
                    }
                }, 2000L);
            }
            // false makes connect move on to FallbackStep.
            return result.bound;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        /**
         * Flags shared by the connection callback and the timeout runnable; each is only ever
         * changed from false to true.
         */
        private class BindState {
            public boolean timedOut = false;
            public boolean connected = false;
        }
    }
}
