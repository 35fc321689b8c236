/*
 * Chooses and starts the login task for a request. startLogin picks a task class from the login
 * type in LoginParams, while startLoginByService and startLoginDefault each always build one fixed
 * task type; every path hands the ServiceLoginCallback to the task's execute call. All three entry
 * points are synchronized on the class, so only one of them creates and starts a task at a time,
 * although the tasks may keep running after the method returns. buildLoginParams collects the
 * common request fields (version, hashed device id, channel and login type name) into a map.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.callback.DefaultLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.callback.LoginByServiceTask;
import com.qihoo.gamecenter.sdk.login.plugin.callback.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.callback.LoginWithExtrasTask;
import com.qihoo.gamecenter.sdk.login.plugin.callback.ServiceLoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.sdk.core.AuthSession;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginDispatcher {
    /**
     * 发起登录
     *
     * @param context  上下文
     * @param intent   登录时的Intent
     * @param params   从登录界面中获取的参数
     * @param callback 任务结束回调
     */
    public synchronized static void startLogin(Context context, Intent intent, LoginParams params,
                                               ServiceLoginCallback callback, boolean uiMode) {
        // Because the parameter is already typed as ServiceLoginCallback, the instanceof test is
        // false only for null, so a missing callback fails fast with IllegalArgumentException
        // before any task is built.
        if (!(callback instanceof ServiceLoginCallback)) {
            throw new IllegalArgumentException(
                    "TaskTermination 参数不能为空");
        }
        int loginMethod = params.getLoginType();
        LoginLog.logInfo("GoLogin", "login method" + loginMethod);
        // Types 2, 3 and 5 share the plain LoginTask, and type 4 also passes params.getExtras().
        // Any other type is only logged: no task starts and the callback is not handed to
        // anything.
        if (loginMethod == 2
                || loginMethod == 3) {
            LoginTask task = new LoginTask(context, intent, params, uiMode);
            task.execute(callback);
        } else if (loginMethod == 4) {
            LoginWithExtrasTask task = new LoginWithExtrasTask(context, intent, params, params.getExtras(), uiMode);
            task.execute(callback);
        } else if (loginMethod == 5) {
            LoginTask task = new LoginTask(context, intent, params, uiMode);
            task.execute(callback);
        } else {
            LoginLog.logInfo("GoLogin", "login type can not process!!");
        }
    }

    /**
     * 通过服务发起登录
     *
     * @param context  上下文
     * @param intent   登录时的Intent
     * @param params   从登录界面中获取的参数
     * @param callback 任务结束回调
     */
    public synchronized static void startLoginByService(Context context, Intent intent,
                                                        LoginParams params, AuthSession authSession,
                                                        ServiceLoginCallback callback) {
        if (!(callback instanceof ServiceLoginCallback)) {
            Log.e("mytest", "IllegalArgumentException TaskTermination 参数不能为空");
            throw new IllegalArgumentException(
                    "TaskTermination 参数不能为空");
        }

        Log.e("mytest", "new LoginByServiceTask");
        // Unlike the other entry points, this task takes the AuthSession and no uiMode flag.
        LoginByServiceTask task = new LoginByServiceTask(context, intent, params, authSession);
        task.execute(callback);
    }

    /**
     * 发起默认登录
     *
     * @param context
     * @param intent
     * @param params
     * @param callback
     */
    public synchronized static void startLoginDefault(Context context, Intent intent,
                                                      LoginParams params, ServiceLoginCallback callback, boolean uiMode) {
        if (!(callback instanceof ServiceLoginCallback)) {
            throw new IllegalArgumentException(
                    "TaskTermination 参数不能为空");
        }
        DefaultLoginTask task = new DefaultLoginTask(context, intent, params, uiMode);
        task.execute(callback);
    }

    public static HashMap buildLoginParams(Context context) {
        HashMap result = new HashMap();
        // Any exception from these lookups is swallowed, so the map may hold only the entries put
        // before the failing call, and callers receive a possibly partial map instead of an error.
        try {
            result.put("v", AppInfo.getVersionName());
            result.put("mid", HashUtil.hash(AppInfo.getMid(context)));
            result.put("mgsdk_channel", AppInfo.getChannel(context));
            result.put("mgsdk_login_type", LoginParams.getLoginTypeName());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the same content as buildLoginParams, and each call builds a fresh map.
     */
    public static HashMap getCommonParams(Context context) {
        return buildLoginParams(context);
    }
}
