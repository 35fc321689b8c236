/*
 * Keeps one process-wide manager that links the floating window to broadcast message actions.
 * onCreate registers a statistics receiver and a message receiver, adds a StateManager listener,
 * and initializes the HTTP client and the float window. Each incoming message action updates an
 * in-memory map of per-user flags that the is...Shown getters read. It also sets the matching
 * persistent flags through SuspendLauncher and asks FloatWindowManager to show the message. A
 * state change from StateManager, or a direct call to stop, releases the float window and
 * unregisters both receivers. onCreate is expected to run before stop or destroy2.
 */
package com.qihoo.gamecenter.sdk.suspend.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.StateManager;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatBroadcastRegistry;
import com.qihoo.gamecenter.sdk.suspend.launcher.SuspendLauncher;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.http.HttpClient;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public class SuspendServiceManager {
    /**
     * Created lazily by getInstance. The context passed on the first call is the one kept for the
     * rest of the process.
     */
    private static SuspendServiceManager instance;
    private StateManager.StateListener stateListener;
    private final Context appContext;
    /**
     * The context passed on first creation, kept as given, while appContext holds its application
     * context.
     */
    public Context hostContext;
    /**
     * Starts at -2, and stop sets it back to -2.
     */
    public static int serviceState = -2;
    public static String cachedValue = null;
    // Per-user "new message" flags, keyed by flag name plus the current user id
    private final Map flags = new HashMap();
    /**
     * Registered on appContext in onCreate. It needs both extras, and it records the event only
     * when the package extra equals this app's own package name, so broadcasts meant for other
     * packages are dropped.
     */
    private final BroadcastReceiver statReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String _pkgname = intent.getStringExtra("360floatsdk.stat.action.param.pkgname");
            String _event = intent.getStringExtra("360floatsdk.stat.action.param.event");
            if (TextUtils.isEmpty(_pkgname) || TextUtils.isEmpty(_event)) {
                return;
            }
            DebugLog.log("QLocalService", "pkgname:" + _pkgname + " ---- event:" + _event);
            if (context.getApplicationContext().getPackageName().equals(_pkgname)) {
                QHStatDo.event(context.getApplicationContext(), _event, null);
            }
        }
    };
    /**
     * Turns a broadcast into an ActionMessage built from the intent action and the "packagename"
     * extra, then runs it through handleMessage. The broadcast is ignored if the action or the
     * package is empty.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String _action = intent.getAction();
            if (TextUtils.isEmpty(_action)) {
                return;
            }
            String _packname = intent.getStringExtra("packagename");
            DebugLog.log("QLocalService", "packname:" + _packname + "  ------action-----  " + _action);
            if (_packname == null || TextUtils.isEmpty(_packname)) {
                return;
            }
            ActionMessage am = new ActionMessage();
            am.setAction(_action);
            am.setPackageName(_packname);
            SuspendServiceManager.this.handleMessage(am);
        }
    };
    int count = 0;

    /**
     * The synchronized modifier and the inner block both lock the class object, so only one
     * instance is ever created. Calls after the first ignore their context argument.
     */
    public static synchronized SuspendServiceManager getInstance(Context context) {
        SuspendServiceManager suspendServiceManager;
        synchronized (SuspendServiceManager.class) {
            if (instance == null) {
                instance = new SuspendServiceManager(context);
            }
            suspendServiceManager = instance;
        }
        return suspendServiceManager;
    }

    private SuspendServiceManager(Context context) {
        // Receivers are registered and unregistered on this same context, which keeps each
        // register call paired with its unregister call.
        this.appContext = context.getApplicationContext();
        this.hostContext = context;
    }

    /**
     * Releases the float window before destroy2 destroys it and removes the receivers.
     */
    public void stop() {
        FloatWindowManager.getInstance().release();
        serviceState = -2;
        destroy2();
    }

    /**
     * Unregisters the statistics receiver and the message receiver registered in onCreate. The
     * StateManager listener is not removed here.
     */
    public void destroy2() {
        DebugLog.log("QLocalService", "destroy().");
        FloatWindowManager.getInstance().destroy();
        ReceiverHelper.unregister(this.appContext, this.statReceiver);
        unregisterFloatReceiver();
    }

    /**
     * Returns the current user id, which is appended to every per-user flag key. A different user
     * therefore reads false from the is...Shown getters until new actions arrive for that user.
     */
    public String getChannel() {
        return CurrentUser.getUserId();
    }

    public String getUid() {
        return CurrentUser.getNickname();
    }

    /**
     * The key is the flag name plus the user id: for user "42", a received system message stores
     * true under "float_msg42". A key that is absent reads as false.
     */
    public boolean isFloatMsgShown() {
        if (this.flags != null && this.flags.containsKey("float_msg" + getChannel())) {
            return ((Boolean) this.flags.get("float_msg" + getChannel())).booleanValue();
        }
        return false;
    }

    /**
     * Set true by a new service message and false by the matching "no new" action.
     */
    public boolean isServiceMsgShown() {
        if (this.flags != null && this.flags.containsKey("service" + getChannel())) {
            return ((Boolean) this.flags.get("service" + getChannel())).booleanValue();
        }
        return false;
    }

    /**
     * Driven by the paysale receive and no-new actions.
     */
    public boolean isWalletMsgShown() {
        if (this.flags != null && this.flags.containsKey("wallet" + getChannel())) {
            return ((Boolean) this.flags.get("wallet" + getChannel())).booleanValue();
        }
        return false;
    }

    /**
     * Driven by the mygift receive and no-new actions.
     */
    public boolean isGiftMsgShown() {
        if (this.flags != null && this.flags.containsKey("gift" + getChannel())) {
            return ((Boolean) this.flags.get("gift" + getChannel())).booleanValue();
        }
        return false;
    }

    /**
     * Set true together with the gift flag when a mygift message arrives. Only the separate "more"
     * action clears it.
     */
    public boolean isFloatMygiftMoreShown() {
        if (this.flags != null && this.flags.containsKey("float_mygift_more" + getChannel())) {
            return ((Boolean) this.flags.get("float_mygift_more" + getChannel())).booleanValue();
        }
        return false;
    }

    /**
     * Order: the receivers, then the state listener, then HTTP client setup, then float window
     * init with the activity. Any Throwable is logged and swallowed, so if a later step fails, the
     * earlier registrations stay in place until destroy2.
     */
    public void onCreate(Activity activity) {
        try {
            DebugLog.log("QLocalService", " come to  onCreate.");
            ReceiverHelper.register(this.appContext, this.statReceiver);
            registerFloatReceiver();
            registerListener();
            HttpClient.getInstance(this.appContext);
            FloatWindowManager.getInstance().init(this.appContext, activity);
        } catch (Throwable e) {
            DebugLog.log("QLocalService", e);
        }
    }

    /**
     * Updates the in-memory flags first, then the persistent ones. Each receive action sets its
     * own category flag plus the general new-message flag and the float flag, then shows the
     * message. Each "no new" action clears only its category flag and leaves the new-message and
     * float flags alone. Actions with no branch, such as the strategy action, change only the
     * in-memory map.
     */
    public void handleMessage(ActionMessage am) {
        if (am == null || TextUtils.isEmpty(am.getAction()) || TextUtils.isEmpty(am.getPackageName())) {
            return;
        }
        updateMessageState(am.getPackageName(), am.getAction());
        try {
            // keeps the RemoteException handler reachable
            if (false) {
                throw (RemoteException) null;
            }
            if ("action_receive_new_service_message".equals(am.getAction())) {
                SuspendLauncher.setServiceMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setNewMessage(this.appContext, am.getPackageName(), true);
                // The float flag is set for the package the float window currently shows, which
                // can differ from the package named in the message.
                SuspendLauncher.setFloatMessage(this.appContext, FloatWindowManager.getInstance().getCurrentPackage(), true);
                FloatWindowManager.getInstance().showNewMessage(am.getPackageName());
            } else if ("action_receive_new_system_message".equals(am.getAction())) {
                SuspendLauncher.setSystemMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setNewMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setFloatMessage(this.appContext, FloatWindowManager.getInstance().getCurrentPackage(), true);
                FloatWindowManager.getInstance().showNewMessage(am.getPackageName());
            } else if ("action_receive_new_benefit_message".equals(am.getAction())) {
                SuspendLauncher.setNewMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setFloatMessage(this.appContext, FloatWindowManager.getInstance().getCurrentPackage(), true);
                FloatWindowManager.getInstance().showNewMessage(am.getPackageName());
            } else if ("action_no_new_service_message".equals(am.getAction())) {
                SuspendLauncher.setServiceMessage(this.appContext, am.getPackageName(), false);
            } else if ("action_no_new_system_message".equals(am.getAction())) {
                SuspendLauncher.setSystemMessage(this.appContext, am.getPackageName(), false);
            } else if ("action_receive_new_paysale_message".equals(am.getAction())) {
                SuspendLauncher.setPaySaleMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setNewMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setFloatMessage(this.appContext, FloatWindowManager.getInstance().getCurrentPackage(), true);
                FloatWindowManager.getInstance().showNewMessage(am.getPackageName());
            } else if ("action_receive_new_mygift_message".equals(am.getAction())) {
                SuspendLauncher.setMyGiftMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setMyGiftMoreMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setNewMessage(this.appContext, am.getPackageName(), true);
                SuspendLauncher.setFloatMessage(this.appContext, FloatWindowManager.getInstance().getCurrentPackage(), true);
                FloatWindowManager.getInstance().showNewMessage(am.getPackageName());
            } else if ("action_no_new_paysale_message".equals(am.getAction())) {
                SuspendLauncher.setPaySaleMessage(this.appContext, am.getPackageName(), false);
            } else if ("action_no_new_mygift_message".equals(am.getAction())) {
                SuspendLauncher.setMyGiftMessage(this.appContext, am.getPackageName(), false);
            } else if ("action_no_new_mygift_message_more".equals(am.getAction())) {
                SuspendLauncher.setMyGiftMoreMessage(this.appContext, am.getPackageName(), false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            DebugLog.log("QLocalService", e);
        }
    }

    /**
     * Maps each known action to one flag key, and the mygift receive action sets two keys. Unknown
     * actions leave the map unchanged.
     */
    private void updateMessageState(String pkg, String key) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(key)) {
            return;
        }
        if ("action_receive_new_service_message".equals(key)) {
            this.flags.put("service" + getChannel(), true);
            return;
        }
        if ("action_receive_new_system_message".equals(key)) {
            this.flags.put("float_msg" + getChannel(), true);
            return;
        }
        if ("action_receive_new_strategy_message".equals(key)) {
            // Stored under a fixed key with no user suffix, so this flag is shared by all users.
            this.flags.put("float_guides", true);
            return;
        }
        if ("action_no_new_service_message".equals(key)) {
            this.flags.put("service" + getChannel(), false);
            return;
        }
        if ("action_no_new_system_message".equals(key)) {
            this.flags.put("float_msg" + getChannel(), false);
            return;
        }
        if ("action_receive_new_paysale_message".equals(key)) {
            this.flags.put("wallet" + getChannel(), true);
            return;
        }
        if ("action_no_new_paysale_message".equals(key)) {
            this.flags.put("wallet" + getChannel(), false);
            return;
        }
        if ("action_receive_new_mygift_message".equals(key)) {
            this.flags.put("gift" + getChannel(), true);
            this.flags.put("float_mygift_more" + getChannel(), true);
            return;
        }
        if ("action_no_new_mygift_message".equals(key)) {
            this.flags.put("gift" + getChannel(), false);
        } else if ("action_no_new_mygift_message_more".equals(key)) {
            this.flags.put("float_mygift_more" + getChannel(), false);
        }
    }

    private void registerFloatReceiver() {
        FloatBroadcastRegistry.register(this.appContext, this.messageReceiver);
    }

    /**
     * The null check stops repeated onCreate calls from adding a second listener. When the state
     * changes, the field is cleared before stop runs, so a later onCreate registers a fresh
     * listener.
     */
    private void registerListener() {
        if (this.stateListener == null) {
            this.stateListener = new StateManager.StateListener() {
                @Override // com.qihoo.gamecenter.sdk.common.StateManager.StateListener
                public void onStateChanged() {
                    SuspendServiceManager.this.stateListener = null;
                    SuspendServiceManager.this.stop();
                }
            };
            StateManager.getInstance().addListener(this.stateListener);
        }
    }

    /**
     * Must be given the same receiver instance that registerFloatReceiver registered.
     */
    private void unregisterFloatReceiver() {
        FloatBroadcastRegistry.unregister(this.appContext, this.messageReceiver);
    }
}
