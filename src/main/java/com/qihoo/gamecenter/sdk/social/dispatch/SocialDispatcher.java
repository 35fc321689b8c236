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
  
  private IDispatcherCallback wrapCallback(Object paramObject, Intent paramIntent, int paramInt, IDispatcherCallback paramIDispatcherCallback)
  {
    if (paramIDispatcherCallback == null) {
      return paramIDispatcherCallback;
    }
    if ((paramIDispatcherCallback instanceof LoginResultCallback)) {
      return paramIDispatcherCallback;
    }
    return new LoginResultCallback(paramObject, paramIntent, paramInt, paramIDispatcherCallback);
  }
  
  @Override
  public void execute(Context paramContext, final int paramInt, Intent paramIntent, final IDispatcherCallback iDispatcherCallback)
  {
    SocialLog.log("DispatcherSocial", "execute() called, functionCode is ", Integer.valueOf(paramInt));
    SocialLog.log("DispatcherSocial", "execute() called, param is ", paramIntent.getExtras());
    if (!EnvironmentChecker.check(paramContext)) {
      return;
    }
    ModuleHandlers.ExecuteHandler handler = null;
    // calls from outside the SDK need a login state first
    if (((paramIntent == null) || (!paramIntent.getBooleanExtra("is_in_sdk_call", false))) && (!AppInfo.checkFunction(paramInt)) && (!LoginCookieUtils.isSecondaryEnabled()))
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
        if (iDispatcherCallback != null) {
          iDispatcherCallback.onFinished(message);
        }
        return;
      }
    }
    CommonLog.debug("start_realname_query", "Social execute：" + paramInt);
    if (PluginRouter.tryRoute(paramContext, paramInt, paramIntent, iDispatcherCallback)) {
      CommonLog.debug("start_realname_query", "Social 使用的是防沉迷插件：" + paramInt);
      return;
    }
    if ((this.loginDispatcher != null) && ((paramInt & 0x100) == 256))
    {
      SocialLog.log("DispatcherSocial", new Object[] { "switch to login dispatcher execute!" });
      this.loginDispatcher.execute(paramContext, paramInt, paramIntent, wrapCallback(paramContext, paramIntent, paramInt, iDispatcherCallback));
      return;
    }
    if ((this.payDispatcher != null) && ((paramInt & 0x400) == 1024))
    {
      DebugFlags.debug("DispatcherSocial", "switch to pay dispatcher execute!");
      this.payDispatcher.execute(paramContext, paramInt, paramIntent, iDispatcherCallback);
      return;
    }
    final long startTime = System.currentTimeMillis();
    IDispatcherCallback local1 = new IDispatcherCallback()
    {
      public void onFinished(String paramAnonymousString)
      {
        long time = System.currentTimeMillis() - startTime;
        SocialLog.log("DispatcherSocial", new Object[] { "fc = " + paramInt + " cost = " + time });
        if ((iDispatcherCallback != null)) {
            iDispatcherCallback.onFinished(paramAnonymousString);
        }
      }
    };
    switch (paramInt)
    {
    case 519: 
      handler = new SinaWeiboShareTask(paramContext);
      break;
    case 2052: 
      HttpRequestHelper.request(paramIntent, local1);
      CommonLog.debug("654okhttp", "防沉迷（母体-3）：【替换接口，看函数返回值是否一致】");
      break;
    case 2070: 
      handler = new ShareAction();
      break;
    default: 
      SocialLog.log("DispatcherSocial", new Object[] { "Unrecognizedexecute function code: " + paramInt });
      break;
    }
    if (handler != null) {
      handler.startShare(paramContext, paramIntent, local1);
    }
  }
  
  public void startOutSDK(ActivityHost paramActivityHost, int paramInt, final Intent intent)
  {
    SocialLog.log("DispatcherSocial", "startOutSDK() called, functionCode is ", Integer.valueOf(paramInt));
    SocialLog.log("DispatcherSocial", "startOutSDK() called, param is ", intent.getExtras());
    Context context = (Context)paramActivityHost;
    if (!EnvironmentChecker.check(context)) {
      ((Activity)paramActivityHost).finish();
      return;
    }
    if (paramInt == 0)
    {
      SocialLog.log("DispatcherSocial", new Object[] { "unknown function code finish!" });
      if ((paramActivityHost != null) && ((paramActivityHost instanceof Activity))) {
        ((Activity)paramActivityHost).finish();
        return;
      }
    }
    if ((intent == null) || (!intent.getBooleanExtra("is_in_sdk_call", false))) {
      AppInfo.checkFunction(paramInt);
    }
    if ((paramActivityHost != null) && ((paramActivityHost instanceof Activity)))
    {
      Activity localActivity = (Activity)paramActivityHost;
      long l = intent.getLongExtra("callback_id", 0L);
      if (PluginRouter.route(localActivity, paramInt, intent, CallbackRegistry.getCallback(l)))
      {
        CallbackRegistry.takeCallback(l);
        localActivity.finish();
        return;
      }
    }
    if ((this.loginDispatcher != null) && ((paramInt & 0x100) == 256))
    {
      SocialLog.log("DispatcherSocial", new Object[] { "switch to login dispatcher!" });
      hookLoginCallback(paramActivityHost, intent, paramInt);
      this.loginDispatcher.startOutSDK(paramActivityHost, paramInt, intent);
      return;
    }
    if ((this.payDispatcher != null) && ((paramInt & 0x400) == 1024))
    {
      intent.getBooleanExtra("smzback", false);
      reportDeviceState(context);
      SocialLog.log("DispatcherSocial", new Object[] { "switch to pay dispatcher!" });
      if (intent != null)
      {
        intent.putExtra("access_token", LoginCookieUtils.getStoredUid());
      }
      this.payDispatcher.startOutSDK(paramActivityHost, paramInt, intent);
      lastFunctionCode = paramInt;
      return;
    }
    // a page that is already showing with the same orientation is not opened twice
    synchronized (currentActivityRef)
    {
      Activity localObject = (Activity)currentActivityRef.get();
      int i = ((Activity)paramActivityHost).getResources().getConfiguration().orientation;
      String str = "";
      if (paramInt == 2049) {
        str = intent.getStringExtra("page_url");
      }
      if ((paramInt == 2049) && (lastFunctionCode == 2049))
      {
        if ((((TextUtils.isEmpty(lastPageUrl)) && (TextUtils.isEmpty(str))) || ((!TextUtils.isEmpty(lastPageUrl)) && (lastPageUrl.equalsIgnoreCase(str)))) && (localObject != null) && (!localObject.isFinishing()) && (lastOrientation == i))
        {
          ((Activity)paramActivityHost).finish();
          SocialLog.log("DispatcherSocial", "function code: " + paramInt + "  close same activity.");
          return;
        }
      }
      else if ((lastFunctionCode == paramInt) && (localObject != null) && (!localObject.isFinishing()) && (lastOrientation == i))
      {
        ((Activity)paramActivityHost).finish();
        SocialLog.log("DispatcherSocial", "function code: " + paramInt + "  close same activity.");
        return;
      }
      lastFunctionCode = paramInt;
      if (lastFunctionCode == 2049) {
        lastPageUrl = intent.getStringExtra("page_url");
      }
      currentActivityRef = new WeakReference((Activity)paramActivityHost);
      lastOrientation = i;
    }
    ModuleHandlers.LaunchHandler handler = null;
    switch (paramInt)
    {
    case 263: 
      handler = new LoginModuleAction();
      break;
    case 2057: 
      Activity hostActivity = (Activity)paramActivityHost;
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
      SocialLog.log("DispatcherSocial", "Unrecognizedfunction code: " + paramInt);
      break;
    }
    if (handler != null) {
      handler.run(paramActivityHost, intent);
    }
  }
  
  private void reportDeviceState(Context paramContext)
  {
    if (paramContext == null) {
      return;
    }
    try
    {
      ModuleLauncher.launch(paramContext, ModuleKeys.PAY_DISPATCH, null);
    }
    catch (Exception localException) {}
    try
    {
      if (DeviceInfo.getNetState(paramContext) == 1) {
        ModuleLauncher.launch(paramContext, ModuleKeys.NET_STATE_ON, null);
      }
      if (DeviceInfo.getSimState(paramContext) == 1) {
        ModuleLauncher.launch(paramContext, ModuleKeys.SIM_STATE_ON, null);
      }
    }
    catch (Exception localException) {}
  }
  
  private void hookLoginCallback(Object paramObject, Intent paramIntent, int paramInt)
  {
    SocialLog.log("DispatcherSocial", new Object[] { "hookCallback4LoginModule Entry!" });
    long l1 = paramIntent.getLongExtra("callback_id", 0L);
    IDispatcherCallback localIDispatcherCallback = CallbackRegistry.getCallback(l1);
    if (localIDispatcherCallback != null)
    {
      long l2 = CallbackRegistry.registerCallback(wrapCallback(paramObject, paramIntent, paramInt, localIDispatcherCallback));
      paramIntent.putExtra("callback_id", l2);
      SocialLog.log("DispatcherSocial", new Object[] { "orgid = ", Long.valueOf(l1), "newid = ", Long.valueOf(l2) });
    }
  }
}
