package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeChecker;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.helper.SocialResultBuilder;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginResultCallback
implements IDispatcherCallback
{
  private IDispatcherCallback callback = null;
  private int functionCode = -1;
  private Object host = null;
  private Intent originalIntent = null;
  
  public LoginResultCallback(Object paramObject, Intent paramIntent, int paramInt, IDispatcherCallback paramIDispatcherCallback)
  {
    this.host = paramObject;
    this.originalIntent = paramIntent;
    this.functionCode = paramInt;
    this.callback = paramIDispatcherCallback;
  }
  
  private boolean isLoginResultOk(String paramString)
  {
    try
    {
      int i = new JSONObject(paramString).optInt("errno", -1);
      if (i == 0) {
        return true;
      }
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      SocialLog.log("DispatcherCallback4LoginModule", "isLoginResultOK error: ", localThrowable);
    }
    return false;
  }
  
  public void onFinished(String result)
  {
    //点击切换账号的回调
    ApkPluggingManager.HostSdkDoCommand command = ApkPluggingManager.getInstance().getDCommand();
    String s = command != null && command.paramObj instanceof String ? (String) command.paramObj : "";
    CommonLog.debug("lofwGo", "hostCommd===:"+s);
    if ("plugin_switchaccount".equals(s))
    {
      try {
        ErrorReporter.logEvent((Context) this.host,"person_switch_account_success",new HashMap<String,String>());
      } catch (Exception e) {
        CommonLog.debug("DispatcherCallback4LoginModule",e.toString());
      }
    }
    int i = this.functionCode;
    if (((257 == i) || (258 == i)) && ((this.host instanceof Context)))
    {
      if ((this.originalIntent.getBooleanExtra("need_activation_code", false)) && (!ActivationCodeChecker.isActivated((Context)this.host, LoginCookieUtils.getAccountName())) && (isLoginResultOk(result)))
      {
        SocialLog.log("DispatcherCallback4LoginModule", new Object[] { "invoke activation code logic!" });
        Intent localIntent = new Intent();
        localIntent.putExtra("function_code", 270);
        localIntent.putExtra("is_in_sdk_call", true);
        localIntent.putExtra("screen_orientation", this.originalIntent.getBooleanExtra("screen_orientation", true));
        final String loginResult = result;//登陆后的结果
        CryptoUtils.invokeSdkActivity((Context)this.host, localIntent, new IDispatcherCallback()
        {
          public void onFinished(String paramAnonymousString)
          {
            boolean bool = false;
            try
            {
              bool = new JSONObject(paramAnonymousString).optBoolean("activated", false);
            }
            catch (Throwable localThrowable)
            {
              localThrowable.printStackTrace();
            }
            paramAnonymousString = loginResult;
            if (bool) {
              paramAnonymousString = SocialResultBuilder.build((Context)LoginResultCallback.this.host, loginResult, LoginResultCallback.this.originalIntent);
            } else {
              paramAnonymousString = LoginPlugin.Status.FAILURE;
              LoginCookieUtils.clearLoginState();
            }
            if (LoginResultCallback.this.callback != null) {
              LoginResultCallback.this.callback.onFinished(paramAnonymousString);
            }
          }
        });
        return;
      }
      result = SocialResultBuilder.build((Context)this.host, result, this.originalIntent);
    }
    if (this.callback != null) {
      this.callback.onFinished(result);
    }
  }
}
