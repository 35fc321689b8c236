/*
 * Routes login requests by integer function code, either to a separately loaded APK plugin or to
 * handler objects in this package. startOutSDK runs on a host activity. It drops a repeat launch
 * of the same code in the same orientation while the earlier activity is alive, records the new
 * launch in static state, offers the request to the plugin, and otherwise picks a UI handler.
 * execute does the same for non-UI work: it tries the plugin, then PluginRouter, then a task
 * chosen by code. tryPluginLogin stores the callback and intent in public static fields before
 * sending the plugin command, so those fields always hold the last plugin-bound request.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.action.Code271Action;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginRouter;
import com.qihoo.gamecenter.sdk.login.plugin.modules.Code259Action;
import com.qihoo.gamecenter.sdk.login.plugin.modules.Code260Action;
import com.qihoo.gamecenter.sdk.login.plugin.modules.Code269Action;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginAction;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModuleAction;
import com.qihoo.gamecenter.sdk.login.plugin.task.Code265Task;
import com.qihoo.gamecenter.sdk.login.plugin.task.Code267Task;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.autologin.AutoLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.weibo.WbLoginLayer;
import com.qihoo.net.HttpRequestHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.stat.StatReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginDispatcher implements Dispatcher {
	/**
	 * Held weakly so a finished activity can still be collected. Together with functionCode and
	 * orientation it records the last accepted startOutSDK call; the three are read and written
	 * together in the synchronized block.
	 */
	private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	private static int functionCode = 0;
	/**
	 * Compared against Configuration.orientation of the incoming activity.
	 */
	private static int orientation = 2;
	/**
	 * Overwritten by each tryPluginLogin call that reaches the plugin, together with
	 * pendingIntent.
	 */
	public static IDispatcherCallback callback;
	public static Intent pendingIntent = null;

	@Override
	public void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent) {
		LoginLog.logInfo("DispatcherLogin", new Object[]{"startOutSDK() called, functionCode is " + functionCode});
		LoginLog.logInfo("DispatcherLogin", new Object[]{"startOutSDK() called, param is " + intent.getExtras().toString()});
		boolean dupStartFlag = false;
		synchronized (activityRef) {
			Activity activity = activityRef.get();
			int ori = ((Activity) activityHost).getResources().getConfiguration().orientation;
			// For example, code 257 starts in one orientation, then 257 arrives again in the same
			// orientation while the first activity is not finishing. The new activity is finished
			// and nothing is dispatched. A different code, a different orientation or a dead
			// activity instead replaces the record.
			if (LoginDispatcher.functionCode == functionCode && activity != null && !activity.isFinishing() && orientation == ori) {
				// the same function is already shown in this orientation: close the new activity
				((Activity) activityHost).finish();
				dupStartFlag = true;
			} else {
				LoginDispatcher.functionCode = functionCode;
				activityRef = new WeakReference((Activity) activityHost);
				orientation = ori;
			}
		}
		if (!dupStartFlag) {
			if (activityHost != null) {
				if (activityHost instanceof Activity) {
					Activity activity = (Activity) activityHost;
					// The callback travels as a registry id in the intent, defaulting to 0.
					long callbackId = intent.getLongExtra("callback_id", 0L);
					IDispatcherCallback callback = CallbackRegistry.getCallback(callbackId);
					// Once the plugin takes the request, the callback is dropped from the registry
					// and the host activity closes. The start event is not reported in that case.
					if (tryPluginLogin(activity, functionCode, intent, callback)) {
						CallbackRegistry.removeCallback(callbackId);
						activity.finish();
						return;
					}
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("from", "host");
					StatReporter.onEvent("login_start", data);
				}
			}
			ModuleHandlers.ActionHandler handler = null;
			// 257, 258 and 268 all get LoginAction. Unknown codes only log a warning, leave
			// handler null and run nothing.
			switch (functionCode) {
			case 257:
			case 258:
				handler = new LoginAction();
				break;
			case 263:
				handler = new LoginModuleAction();
				break;
			case 259:
				handler = new Code259Action();
				break;
			case 260:
				handler = new Code260Action();
				break;
			case 269:
				handler = new Code269Action();
				break;
			case 270:
				handler = new ActivationCodeLayer();
				break;
			case 271:
				handler = new Code271Action();
				break;
			case 272:
				handler = new WbLoginLayer();
				break;
			case 268:
				handler = new LoginAction();
				break;
			default:
				LoginLog.logWarning("DispatcherLogin", "Unrecognized function code: " + functionCode);
			}
			if (handler != null)
				handler.run(activityHost, intent);
		}
	}

	@Override
	public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		LoginLog.logInfo("DispatcherLogin", new Object[]{"execute() called, functionCode is " + functionCode});
		LoginLog.logInfo("DispatcherLogin", new Object[]{"execute() called, param is " + intent.getExtras().toString()});
		// Order matters: the plugin is offered the request first, then PluginRouter, and only then
		// a local task.
		if (tryPluginLogin(context, functionCode, intent, callback)) {
			return;
		}
		CommonLog.debug("main_query_antandition", "Login execute：" + functionCode);
		if (PluginRouter.tryDispatch(context, functionCode, intent, callback)) {
			CommonLog.debug("main_query_antandition", "Login 使用的是防沉迷插件：" + functionCode);
			return;
		}
		ModuleHandlers.ExecuteHandler dispatcher = null;
		switch (functionCode) {
		case 265:
			dispatcher = new Code265Task(context);
			break;
		case 266:
			dispatcher = new AutoLoginTask(context);
			break;
		case 257:
			dispatcher = new LoginTask();
			break;
		// Code 2052 is served inline by HttpRequestHelper and leaves dispatcher null, so no task
		// runs afterwards.
		case 2052:
		    HttpRequestHelper.request(intent, callback);
		    CommonLog.debug("654okhttp", "防沉迷（母体-10）：【替换接口，看函数返回值是否一致】");
		    break;
		case 267:
			dispatcher = new Code267Task(context);
			break;
		default:
			LoginLog.logWarning("DispatcherLogin", "Unrecognized execute function code: " + functionCode);
		}
		if (dispatcher != null)
			dispatcher.execute(context, intent, callback);
	}

	/**
	 * Returns true when the request has been handed to the plugin. It requires a working plugin
	 * and shouldLoginWithPlugin to pass; otherwise it returns false without touching the static
	 * fields.
	 */
	private boolean tryPluginLogin(Context context, int functionCode, Intent intent, IDispatcherCallback resultCallback) {
		CommonLog.debug("DispatcherLogin", "==========母包中====pluginLoginOk()=============");
		if ((!ApkPluggingManager.apkPluginIsWork()) || (!shouldLoginWithPlugin(functionCode))) {
			return false;
		}
		try {
			// Each call replaces the previous static callback and intent, so only the latest
			// plugin request is kept.
			callback = resultCallback;
			CommonLog.debug("DispatcherLogin", "母包中缓存 intent  pluginLoginOk() callback=" + callback);
			pendingIntent = intent;
			CommonLog.debug("DispatcherLogin", "母包中缓存 intent  pluginLoginOk() intent=" + pendingIntent);
		} catch (Exception e1) {
		}
		// The plugin receives the intent first and the callback second. The numeric command values
		// are passed as given.
		ArrayList<Object> commandArgs = new ArrayList<Object>();
		commandArgs.add(intent);
		commandArgs.add(resultCallback);
		ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50030, commandArgs);
		return true;
	}

	/**
	 * All three checks must pass, so only codes 257 and 258 can ever reach the plugin.
	 */
	private boolean shouldLoginWithPlugin(int functionCode) {
		if (!isMainPluginVersionOk()) {
			return false;
		}
		if (!isPluginLoginEnabled()) {
			return false;
		}
		if ((257 != functionCode) && (258 != functionCode)) {
			return false;
		}
		return true;
	}

	private boolean isMainPluginVersionOk() {
		int plugVersion = ApkPluggingManager.getInstance().getMainPluginV();
		CommonLog.debug("DispatcherLogin", "主插件的版本号：" + plugVersion);
		// The version threshold is inclusive: 590 itself passes.
		if (plugVersion >= 590) {
			return true;
		}
		return false;
	}
	private boolean isPluginLoginEnabled() {
		// Any exception from the plugin manager counts as disabled, so dispatch falls back to
		// local handling.
		try {
			if (ApkPluggingManager.getInstance().isDoLoginWithPlugin()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
