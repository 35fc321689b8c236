package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.net.HttpRequestHelper;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.PathUtil;
import com.qihoo.gamecenter.sdk.common.env.EnvironmentChecker;
import com.qihoo.gamecenter.sdk.common.stats.ModuleKeys;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.PluginRouter;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModuleAction;
import com.qihoo.gamecenter.sdk.pay.modules.PayAction;
import com.qihoo.gamecenter.sdk.social.dispatch.helper.PayDispatcherFactory;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialConfig;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.gamecenter.sdk.support.activitycontrol.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.activitycontrol.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.activitycontrol.SysMessageLauncher;
import com.qihoo.gamecenter.sdk.support.activitycontrol.WebPageBackAction;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinAction;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinHandler;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionAction;
import com.qihoo.gamecenter.sdk.support.gift.GiftHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareAction;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareTask;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboBindLayer;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.url.PageUrlBuilder;
import com.qihoo.gamecenter.sdk.suspend.personal.SuspendPersonalAction;
import com.qihoo.gamecenter.sdk.suspend.setting.SuspendSettingAction;

import java.lang.ref.WeakReference;

public class SocialDispatcher
implements Dispatcher
{
  private static WeakReference currentActivityRef = new WeakReference(null);
  private static int lastFunctionCode = 0;
  private static int lastOrientation = 2;
  private static String lastPageUrl = "";
  private Dispatcher loginDispatcher = null;
  private Dispatcher payDispatcher = null;
  
  public SocialDispatcher()
  {
    this.loginDispatcher = new LoginDispatcher();
    if (SocialConfig.payEnabled) {
      this.payDispatcher = PayDispatcherFactory.create();
    }
  }
  
  private IDispatcherCallback wrapCallback(Object host, Intent intent, int functionCode, IDispatcherCallback callback)
  {
    if (callback == null) {
      return callback;
    }
    if ((callback instanceof LoginResultCallback)) {
      return callback;
    }
    return new LoginResultCallback(host, intent, functionCode, callback);
  }
  
  @Override
  public void execute(Context context, final int functionCode, Intent intent, final IDispatcherCallback callback)
  {
    SocialLog.log("DispatcherSocial", "execute() called, functionCode is ", Integer.valueOf(functionCode));
    SocialLog.log("DispatcherSocial", "execute() called, param is ", intent.getExtras());
    if (!EnvironmentChecker.check(context)) {
      return;
    }
    ModuleHandlers.ExecuteHandler handler = null;
    // calls from outside the SDK need a login state first
    if (((intent == null) || (!intent.getBooleanExtra("is_in_sdk_call", false))) && (!AppInfo.checkFunction(functionCode)) && (!LoginCookieUtils.isSecondaryEnabled()))
    {
      String message;
      if (!CurrentUser.isBindEnabled()) {
        message = String.format(PathUtil.FORMAT_MESSAGE, "尚未调用登录接口");
      } else if (TextUtils.isEmpty(LoginCookieUtils.getCookieString())) {
        message = String.format(PathUtil.FORMAT_MESSAGE, "SDK无登录状态QT");
      } else if (TextUtils.isEmpty(LoginCookieUtils.getStoredUid())) {
        message = String.format(PathUtil.FORMAT_MESSAGE, "SDK无登录状态access_token");
      } else {
        message = null;
      }
      if (!TextUtils.isEmpty(message))
      {
        if (callback != null) {
          callback.onFinished(message);
        }
        return;
      }
    }
    CommonLog.debug("start_realname_query", "Social execute：" + functionCode);
    if (PluginRouter.tryRoute(context, functionCode, intent, callback)) {
      CommonLog.debug("start_realname_query", "Social 使用的是防沉迷插件：" + functionCode);
      return;
    }
    if ((this.loginDispatcher != null) && ((functionCode & 0x100) == 256))
    {
      SocialLog.log("DispatcherSocial", new Object[] { "switch to login dispatcher execute!" });
      this.loginDispatcher.execute(context, functionCode, intent, wrapCallback(context, intent, functionCode, callback));
      return;
    }
    if ((this.payDispatcher != null) && ((functionCode & 0x400) == 1024))
    {
      DebugFlags.debug("DispatcherSocial", "switch to pay dispatcher execute!");
      this.payDispatcher.execute(context, functionCode, intent, callback);
      return;
    }
    final long startTime = System.currentTimeMillis();
    IDispatcherCallback timedCallback = new IDispatcherCallback()
    {
      public void onFinished(String result)
      {
        long time = System.currentTimeMillis() - startTime;
        SocialLog.log("DispatcherSocial", new Object[] { "fc = " + functionCode + " cost = " + time });
        if ((callback != null)) {
            callback.onFinished(result);
        }
      }
    };
    switch (functionCode)
    {
    case 519: 
      handler = new SinaWeiboShareTask(context);
      break;
    case 2052: 
      HttpRequestHelper.request(intent, timedCallback);
      CommonLog.debug("654okhttp", "防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
      break;
    case 2070: 
      handler = new ShareAction();
      break;
    default: 
      SocialLog.log("DispatcherSocial", new Object[] { "Unrecognizedexecute function code: " + functionCode });
      break;
    }
    if (handler != null) {
      handler.startShare(context, intent, timedCallback);
    }
  }
  
  public void startOutSDK(ActivityHost activityHost, int functionCode, final Intent intent)
  {
    SocialLog.log("DispatcherSocial", "startOutSDK() called, functionCode is ", Integer.valueOf(functionCode));
    SocialLog.log("DispatcherSocial", "startOutSDK() called, param is ", intent.getExtras());
    Context context = (Context)activityHost;
    if (!EnvironmentChecker.check(context)) {
      ((Activity)activityHost).finish();
      return;
    }
    if (functionCode == 0)
    {
      SocialLog.log("DispatcherSocial", new Object[] { "unknown function code finish!" });
      if ((activityHost != null) && ((activityHost instanceof Activity))) {
        ((Activity)activityHost).finish();
        return;
      }
    }
    if ((intent == null) || (!intent.getBooleanExtra("is_in_sdk_call", false))) {
      AppInfo.checkFunction(functionCode);
    }
    if ((activityHost != null) && ((activityHost instanceof Activity)))
    {
      Activity activity = (Activity)activityHost;
      long callbackId = intent.getLongExtra("callback_id", 0L);
      if (PluginRouter.route(activity, functionCode, intent, CallbackRegistry.getCallback(callbackId)))
      {
        CallbackRegistry.takeCallback(callbackId);
        activity.finish();
        return;
      }
    }
    if ((this.loginDispatcher != null) && ((functionCode & 0x100) == 256))
    {
      SocialLog.log("DispatcherSocial", new Object[] { "switch to login dispatcher!" });
      hookLoginCallback(activityHost, intent, functionCode);
      this.loginDispatcher.startOutSDK(activityHost, functionCode, intent);
      return;
    }
    if ((this.payDispatcher != null) && ((functionCode & 0x400) == 1024))
    {
      intent.getBooleanExtra("smzback", false);
      reportDeviceState(context);
      SocialLog.log("DispatcherSocial", new Object[] { "switch to pay dispatcher!" });
      if (intent != null)
      {
        intent.putExtra("access_token", LoginCookieUtils.getStoredUid());
      }
      this.payDispatcher.startOutSDK(activityHost, functionCode, intent);
      lastFunctionCode = functionCode;
      return;
    }
    // a page that is already showing with the same orientation is not opened twice
    synchronized (currentActivityRef)
    {
      Activity currentActivity = (Activity)currentActivityRef.get();
      int orientation = ((Activity)activityHost).getResources().getConfiguration().orientation;
      String pageUrl = "";
      if (functionCode == 2049) {
        pageUrl = intent.getStringExtra("page_url");
      }
      if ((functionCode == 2049) && (lastFunctionCode == 2049))
      {
        if ((((TextUtils.isEmpty(lastPageUrl)) && (TextUtils.isEmpty(pageUrl))) || ((!TextUtils.isEmpty(lastPageUrl)) && (lastPageUrl.equalsIgnoreCase(pageUrl)))) && (currentActivity != null) && (!currentActivity.isFinishing()) && (lastOrientation == orientation))
        {
          ((Activity)activityHost).finish();
          SocialLog.log("DispatcherSocial", "function code: " + functionCode + "  close same activity.");
          return;
        }
      }
      else if ((lastFunctionCode == functionCode) && (currentActivity != null) && (!currentActivity.isFinishing()) && (lastOrientation == orientation))
      {
        ((Activity)activityHost).finish();
        SocialLog.log("DispatcherSocial", "function code: " + functionCode + "  close same activity.");
        return;
      }
      lastFunctionCode = functionCode;
      if (lastFunctionCode == 2049) {
        lastPageUrl = intent.getStringExtra("page_url");
      }
      currentActivityRef = new WeakReference((Activity)activityHost);
      lastOrientation = orientation;
    }
    ModuleHandlers.LaunchHandler handler = null;
    switch (functionCode)
    {
    case 263: 
      handler = new LoginModuleAction();
      break;
    case 2057: 
      Activity hostActivity = (Activity)activityHost;
      SystemMessageManager.getInstance(hostActivity).setEnabled(false);
      intent.putExtra("page_url", PageUrlBuilder.buildPageUrl(hostActivity.getApplicationContext()));
      handler = new BbsLauncher();
      break;
    case 2059: 
      handler = new WebPageBackAction();
      break;
    case 2081: 
      handler = new SuspendPersonalAction();
      break;
    case 2049: 
      handler = new BbsLauncher();
      break;
    case 2050: 
      handler = new SysMessageLauncher();
      break;
    case 2068: 
      handler = new QuitLauncher();
      break;
    case 2069: 
      handler = new ShareHandler();
      break;
    case 2090: 
      handler = new BbsLauncher();
      intent.putExtra("page_url", PageUrlBuilder.buildPageUrl(context));
      break;
    case 2091: 
      handler = new PayAction();
      break;
    case 2071: 
      handler = new WeiboBindLayer();
      break;
    case 2072: 
      handler = new CompetitionBulletinHandler();
      break;
    case 2073: 
      handler = new CompetitionBulletinAction();
      break;
    case 2074: 
      handler = new GiftHandler();
      break;
    case 2086: 
      break;
    case 2087: 
      handler = new SuspendSettingAction();
      break;
    case 2088: 
      handler = new GameUnionAction();
      break;
    default: 
      SocialLog.log("DispatcherSocial", "Unrecognizedfunction code: " + functionCode);
      break;
    }
    if (handler != null) {
      handler.run(activityHost, intent);
    }
  }
  
  private void reportDeviceState(Context context)
  {
    if (context == null) {
      return;
    }
    try
    {
      ModuleLauncher.launch(context, ModuleKeys.PAY_DISPATCH, null);
    }
    catch (Exception e) {}
    try
    {
      if (DeviceInfo.getNetState(context) == 1) {
        ModuleLauncher.launch(context, ModuleKeys.NET_STATE_ON, null);
      }
      if (DeviceInfo.getSimState(context) == 1) {
        ModuleLauncher.launch(context, ModuleKeys.SIM_STATE_ON, null);
      }
    }
    catch (Exception e) {}
  }
  
  private void hookLoginCallback(Object host, Intent intent, int functionCode)
  {
    SocialLog.log("DispatcherSocial", new Object[] { "hookCallback4LoginModule Entry!" });
    long originalId = intent.getLongExtra("callback_id", 0L);
    IDispatcherCallback callback = CallbackRegistry.getCallback(originalId);
    if (callback != null)
    {
      long newId = CallbackRegistry.registerCallback(wrapCallback(host, intent, functionCode, callback));
      intent.putExtra("callback_id", newId);
      SocialLog.log("DispatcherSocial", new Object[] { "orgid = ", Long.valueOf(originalId), "newid = ", Long.valueOf(newId) });
    }
  }
}
