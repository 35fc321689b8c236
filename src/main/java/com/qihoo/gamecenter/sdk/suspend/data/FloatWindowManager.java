/*
 * Drives the floating game-center icon for one host app. It fetches icon settings and menu items
 * from the server, shows or hides the icon through FloatingIconCallbackHelper, and reacts to login
 * broadcasts. init3 stores the context and activity, starts the forum link fetch and the manifest
 * check, and hides any old icon. It then sets up the image cache on a worker thread and requests
 * icon settings from the main thread. When the settings arrive it builds the
 * FloatingIconCallbackImpl, queues a show message and registers the login receiver. Show, hide and
 * reload requests run as handler messages, and the destroyed flag stops late server callbacks
 * after releaseResources.
 */
package com.qihoo.gamecenter.sdk.suspend.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.report.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.report.ModuleKeys;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.suspend.cache.ImageDiskCache;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.launcher.SuspendLauncher;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest.FloatingIconInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatMenuConfig;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatingIconCallbackImpl;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallbackHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloattingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.MenuData;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcast;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinCache;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinController;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinNotifier;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FloatWindowManager {

    private static Set pendingPackages = new HashSet();
    private static Set reportedPackages = new HashSet();
    // 单例
    private static FloatWindowManager instance = null;
    
    private static boolean floatVisible = false; // 默认不可见

    /**
     * When true, show messages are ignored; in this class it changes only through setMenuReady.
     */
    private static boolean menuReady = false;

    /**
     * Items from the last menu load; hideFloat clears and nulls it, and showGameUnionUi draws
     * nothing while it is null or empty.
     */
    private static List menuItems = null;
    /**
     * Static guard so that at most one delayed menu load is queued at a time.
     */
    private static boolean delayPending = false;

    private Context appContext = null; // 保存app的context的引用，一直可用
    private Activity activity = null; // 保存S app顶层activity的引用，随着app的生命周期变化

    /**
     * The handler binds to the Looper of the thread that first calls getInstance, so all message
     * work runs there; codes 1 to 4 show, hide, reload or hide with a game, and any exception or
     * error inside is logged instead of propagated.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: // ON_SHOW_FLOAT_MSG
                        DebugLog.log("QAppCheck","receive  ON_SHOW_FLOAT_MSG");

                        onShowFloatMsg((GameInfo) msg.obj);
                        break;
                    case 2: // ON_HIDE_FLOAT_MSG
                        DebugLog.log("QAppCheck","ON_HIDE_FLOAT_MSG");
                        hideFloat();
                        break;

                    case 3: // RELOAD_FLOAT_MENU_ITEM_CONF
                        DebugLog.log("QAppCheck","RELOAD_FLOAT_MENU_ITEM_CONF");
                        reloadFloatMenu((GameInfo) msg.obj);
                        break;
                    case 4: // HIDE_UI_WITH_RUN_GAME
                        DebugLog.log("QAppCheck","HIDE_UI_WITH_RUN_GAME");
                        hideFloatWithGame((GameInfo) msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("QAppCheck", "ex: " + e.toString());
            } catch (Error err) {
                err.printStackTrace();
                DebugLog.log("QAppCheck", "err: " + err.toString());
            }
        }
    };

    private FloatingIconInfo floatInfo = null;
    private FloatingIconCallbackImpl floatWindow = null;
    private List floatConfigs = null;
    private boolean initPending = true;

    private boolean delayedShown = false;

    private FloatWindowManager() {

    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Scans the app's declared services, then activities, then receivers for four component names
     * on a worker thread, stopping at the first hit; a later group is searched only while nothing
     * has been found. appContext must already be set, as init3 does before calling this; a null
     * one throws inside the try and is only logged.
     */
    public void checkManifestConfig() {
        // Made on the calling thread so the toast and the delayed throw are posted back to it.
        final Handler mainHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                try {
                    PackageManager pkgManager = appContext.getPackageManager();
                    if (pkgManager != null) {
                        PackageInfo packageInfo = pkgManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
                        if (packageInfo != null) {
                            ServiceInfo[] services = packageInfo.services;
                            ActivityInfo[] activities = packageInfo.activities;
                            ActivityInfo[] receivers = packageInfo.receivers;
                            if (services != null && services.length > 0) {
                                for (ServiceInfo si : services) {
                                    if (si != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(si.name)) {
                                            str = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                            // This break leaves only the services loop; the
                                            // activity and receiver scans are skipped because str
                                            // is no longer empty.
                                            break;
                                        }
                                        if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(si.name)) {
                                            str = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                            break;
                                        }
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(str) && activities != null && activities.length > 0) {
                                for (ActivityInfo ai : activities) {
                                    if (ai != null && "com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(ai.name)) {
                                        str = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                        break;
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(str) && receivers != null && receivers.length > 0) {
                                for (ActivityInfo ai : receivers) {
                                    if (ai != null && "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(ai.name)) {
                                        str = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    CommonLog.error("QAppCheck", "checkManifestCfg error!", throwable.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(str)) {
                    showErrorToast(mainHandler, "SDK配置错误：" + str
                                    + "\n需要去掉Manifest中如下组件的相关配置："
                                    + "\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService"
                                    + "\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService"
                                    + "\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity"
                                    + "\ncom.qihoo.gamecenter.sdk.suspend.local.QBootReceiver"
                    );
                }
            }
        }).start();
    }

    /**
     * Same result as getAppPackage: an empty string until a context is stored.
     */
    public String getPackageName() {
        return appContext != null ? appContext.getPackageName() : "";
    }

    public List getFloatConfigs() {
        return floatConfigs;
    }
    
    public FloatingIconInfo getFloatInfo() {
        return floatInfo;
    }

    public String getAppPackage() {
        return appContext == null ? "" : appContext.getPackageName();
    }

    /**
     * Queues a show request through the handler rather than showing directly, then notifies
     * NetworkUtils.
     */
    private void onLoginSuccess(Context context) {
        DebugLog.log("QAppCheck","loginSuccess");
        sendShowFloatMessage();

        NetworkUtils.onLoginSuccess();
    }

    private void sendShowFloatMessage() {
        Message msg = new Message();
        msg.what = 1; // ON_SHOW_FLOAT_MSG
        // The current time in milliseconds, as text, becomes the GameInfo timestamp, so each
        // request carries its own value.
        String appName = "" + System.currentTimeMillis();
        GameInfo gameInfo = new GameInfo();
        gameInfo.setPackageName(getAppPackage());
        gameInfo.setTimestamp(appName);
        msg.obj = gameInfo;
        handler.sendMessage(msg);
    }

    /**
     * appContext is checked again inside the callback because the result arrives later; an empty
     * or missing link leaves the stored one unchanged.
     */
    protected void loadBbsUrl() {
        if (appContext == null) {
            return;
        }
        BbsUrlRequest.fetchBbsUrl(appContext, new BbsUrlRequest.Callback() {
            @Override
            public void onResult(BbsUrlRequest.BbsResult result) {
                if (appContext == null) {
                    return;
                }
                if (result != null && !TextUtils.isEmpty(result.bbsUrl)) {
                    SuspendLauncher.setBbsUrl(appContext, result.bbsUrl);
                }
            }
        });
    }

    /**
     * Null arguments keep the previously stored context or activity; resetting destroyed lets
     * server callbacks act again on this instance.
     */
    public void init3(final Context context, Activity activity) {
        DebugLog.log("QAppCheck", " come to QAppCheck init().");

        if (context != null) {
            this.appContext = context;
        }
        if (activity != null) {
            this.activity = activity;
        }
        destroyed = false;
        delayedShown = false;

        loadBbsUrl();

        checkManifestConfig();

        FloatingIconCallbackHelper.getInstance(this.activity);
        // Any icon still shown is removed before new settings are fetched.
        hideFloat();

        final Handler mainHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Disk cache setup runs off the main thread; the settings request is then started
                // on the thread that called init3 through mainHandler.
                ImageDiskCache.init(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 请求服务器，得到浮窗配置
                        FloatInfoRequest.asyncFetchFloatInfos(appContext, new FloatInfoRequest.Callback() {
                            @Override
                            public void onFloatInfosReady(FloatingIconInfo floatInfos) {
                                DebugLog.log("QAppCheck", "---------------------------4------------------ FloatInfoRequest.asyncHandle:" + destroyed + "   [FloatInfos:" + (floatInfos != null ? (Object) Integer.valueOf(floatInfos.infos.size()) : "null") + "]");
                                // Settings that arrive after releaseResources are dropped, so no
                                // icon or receiver is set up for a released manager.
                                if (destroyed) {
                                    return;
                                }
                                FloatMenuConfig.getInstance().setFloatInfos(floatInfos);

                                floatWindow = new FloatingIconCallbackImpl(appContext);

                                // The show is queued before the login receiver is registered, so
                                // the first show does not wait for a login broadcast, and
                                // broadcasts sent before the settings arrive are not received.
                                sendShowFloatMessage();

                                // 注册登录广播
                                LoginBroadcast.register(appContext, loginReceiver);
                            }
                        });
                    }
                });
            }
        }).start();
        DebugLog.log("QAppCheck", "---------  init  end -------------.");
    }

    /**
     * Calls reloadFloatMenu directly instead of through the handler, so it runs on the caller's
     * thread and skips the three-second delay and the menuReady check of a show message.
     */
    public void refreshFloat() {
        String appName = "" + System.currentTimeMillis();
        GameInfo gameInfo = new GameInfo();
        gameInfo.setPackageName(getAppPackage());
        gameInfo.setTimestamp(appName);
        reloadFloatMenu(gameInfo);
    }

    public boolean canShowFloat() {

        return isFloatVisible();
    }

    public boolean isFloatVisible() {
        return floatVisible;
    }

    public boolean isMenuReady() {
        return menuReady;
    }
    
    public void setMenuReady(boolean flag){
    	menuReady = flag;
    }

    /**
     * Removes the current icon, then asks FloatMenuConfig for menu items; when they arrive the
     * items and icon settings are stored and showGameUnionUi redraws, unless the manager was
     * released in between.
     */
    public void loadConfFromServer(final GameInfo gameInfo) {
        DebugLog.log("QAppCheck","loadConfFromServer destroyAndHide");
        FloatingIconCallbackHelper.getInstance(activity).destroyAndHide();

        FloatMenuConfig.getInstance().loadMenuConf(appContext, gameInfo,
                new FloattingIconCallback() {

                    @Override
                    public void onMenuConfReady(
                            List items,
                            GameInfo curGameInfo,
                            FloatingIconInfo floatInfo_) {
                        if (destroyed) {
                            return;
                        }
                        DebugLog.log("QAppCheck", "loadConfFromServer onMenuConfReady");
                        menuItems = items;
                        floatInfo = floatInfo_;
                        showGameUnionUi(curGameInfo);
                    }

                }
        );
    }

    // 监听登录状态broadcast receive
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            boolean isSuccess = intent.getBooleanExtra("login_success", false);
            String senderPkgName = intent.getStringExtra("packagename");

            CommonLog.debug("QAppCheck", "   sender  pkg:" + senderPkgName);
            // A broadcast naming another package is ignored, while one with no package name is
            // treated as this app's; for example a sender "a.b" passes when this app is "A.B",
            // because the compare ignores case.
            if (!TextUtils.isEmpty(senderPkgName) && !senderPkgName.equalsIgnoreCase(getInstance().getAppPackage())) {
                CommonLog.debug("QAppCheck",
                        "broadcast sender pname is not this app's . sender  pkg:", senderPkgName,
                        " , curPkg:" + getInstance().getAppPackage());
                return;
            }
           String uid = LoginCookieUtils.getCookieString();

            // A login counts only with both the flag and a stored cookie; the plugin manager is
            // told the flag in every case, including logouts.
            if (isSuccess && !TextUtils.isEmpty(uid)) {
            	onLoginSuccess(context);
            }
            CommonLog.debug("logout_from_apk", "收到receive start:isSucc" + isSuccess);
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(isSuccess);
        }
    };

    /**
     * Set by releaseResources and cleared by init3; the server callbacks read it to drop late
     * results.
     */
    boolean destroyed = false;

    /**
     * Clearing instance makes the next getInstance build a new manager with no context or
     * activity, while this object is marked destroyed; static fields such as menuReady and
     * menuItems carry over to the new manager. A menu load still waiting is dropped with this
     * manager, so that the next one's show is not held back by it.
     */
    public void releaseResources() {
        hideFloat();
        handler.removeCallbacksAndMessages(null);
        delayPending = false;
        releaseResourcesInternal();

        if (appContext != null) {
            LoginBroadcast.unregister(appContext, loginReceiver);
        }
        instance = null;
        destroyed = true;
        CompetitionBulletinManager.getInstance().release();
        CompetitionBulletinCache.getInstance().clear();
        CompetitionBulletinNotifier.getInstance().setStopped(true);
        CompetitionBulletinController.getInstance().release();

        // The plugin command is sent only when the plugin manager reports that it can work.
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
        	ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);
        }

    }

    /**
     * The flags and menu items are always reset, but an icon is removed only when an activity is
     * stored.
     */
    public void hideFloat() {

        floatVisible = false;

        if (menuItems != null) {
            menuItems.clear();

        }
        menuItems = null;

        DebugLog.log("QAppCheck","onMsgHideGameUnionUi destroyAndHide");
        if (activity != null && FloatingIconCallbackHelper.getInstance(activity) != null) {
            FloatingIconCallbackHelper.getInstance(activity).destroyAndHide();
        }

    }

    private void hideFloatWithGame(GameInfo obj) {
    }

    /**
     * Ignored while menuReady is set. Visibility turns on at once, but the menu load waits 3000
     * ms; a second show inside that window only sets visibility again and queues no second load,
     * so the load uses the first request's GameInfo.
     */
    private void onShowFloatMsg(final GameInfo gameInfo) {
        if (appContext == null || gameInfo == null) {
            return;
        }

        if(isMenuReady()){
        	return ;
        }
        
        floatVisible = true;
        if (!delayPending) {
            delayPending = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadConfFromServer(gameInfo);
                    delayPending = false;
                    delayedShown = true;
                }

            }, 3000);
        }
    }

    private void releaseResourcesInternal() {

    }

    /**
     * Unlike a show message, a reload ignores menuReady and delayPending and starts loading at
     * once.
     */
    private void reloadFloatMenu(GameInfo obj) {
        if (appContext == null) return;
        loadConfFromServer(obj);
    }

    public void setFloatConfigs(List floatConfigs_) {
        floatConfigs = floatConfigs_;
    }

    // Shows the message, then deliberately crashes two seconds later
    private void showErrorToast(final Handler handler, final String msg) {
        // The toast is shown first and the throw is posted 2000 ms later on the same handler, so
        // the exception is raised on the handler's thread rather than on the worker that found the
        // problem.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastWithDuration(appContext,
                        msg, 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(msg);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Does nothing until init3 has stored an activity.
     */
    public void setFloatButtonVisible(boolean b) {
    	if (activity == null) {
    		return;
    	}
        FloatingIconCallbackHelper.getInstance(activity).setButtonVisible(b);
    }

    public void showGameUnionUi(GameInfo gameInfo) {
        DebugLog.log("QAppCheck","showGameUnionUi");
        // isFloatVisible and canShowFloat read the same flag; the icon is drawn only while it is
        // set, a context exists and at least one menu item was loaded.
        if (isFloatVisible() && canShowFloat() && appContext != null) {
            if (menuItems != null && menuItems.size() > 0) {
                MenuData menuData = new MenuData();
                // A trailing "more" entry, marked with isMore, is passed along with the loaded
                // items.
                menuData.text = "更多";
                menuData.isMore = true;
				// Any failure while showing, including one from an activity that is not ready yet,
				// shows a toast and skips the reports, since they come after show.
				try {
					FloatingIconCallbackHelper.getInstance(activity).show(
							menuItems, menuData, floatWindow, floatInfo);

					// 大浮标显示上报
					if (appContext != null) {
						HashMap<String, String> extras2 = new HashMap<String, String>();
						// Both icon events share the same extras, with an empty icon url when no
						// settings were loaded; the total event is reported against the activity
						// rather than appContext.
						extras2.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
						ErrorReporter.reportEventWithExtras(appContext, "360sdk_support_base_floaticon_show", extras2);
						ErrorReporter.reportEventWithExtras(appContext, ModuleKeys.FLOAT_ICON_SHOW, extras2);

						HashMap<String, String> extras = new HashMap<String, String>();
						extras.put("from", "base_icon");
						ErrorReporter.reportEventWithExtras(activity, "360sdk_support_floaticon_show_total", extras);
					}
				} catch (Throwable th) {
					ToastUtil.showToast(appContext, "由于activity初始化未完成，导致浮窗无法显示!");
				}
            }

        }
    }

	public void init(Context context, Activity activity) {
		init3(context, activity);
	}

	public void release() {
		releaseResources();
	}

	/** Removes the icon; SuspendServiceManager calls it after release. */
	public void destroy() {
		hideFloat();
	}

	public String getCurrentPackage() {
		return getAppPackage();
	}

	public FloatingIconInfo getFloatingIconInfo() {
		return getFloatInfo();
	}

	/** The loaded menu items (CurrgameConfigEntity), null while none are loaded. */
	public List getFloatItems() {
		return menuItems;
	}

	/** Marks this app's icon as having news; a message for another package is left alone. */
	public void showNewMessage(String pkg) {
		if (activity != null && getAppPackage().equals(pkg)) {
			FloatingIconCallbackHelper.getInstance(activity).setNewMessage(true);
		}
	}

	/**
	 * Does nothing until init3 has stored an activity.
	 */
	public void updateFloatText(String str) {
    	if (activity == null) {
    		return;
    	}
        FloatingIconCallbackHelper.getInstance(activity).setText(str);
    }
}
