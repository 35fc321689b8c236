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
  
  public LoginResultCallback(Object host, Intent intent, int functionCode, IDispatcherCallback callback)
  {
    this.host = host;
    this.originalIntent = intent;
    this.functionCode = functionCode;
    this.callback = callback;
  }
  
  private boolean isLoginResultOk(String result)
  {
    try
    {
      int errno = new JSONObject(result).optInt("errno", -1);
      if (errno == 0) {
        return true;
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      SocialLog.log("DispatcherCallback4LoginModule", "isLoginResultOK error: ", e);
    }
    return false;
  }
  
  public void onFinished(String result)
  {
    //点击切换账号的回调
    ApkPluggingManager.HostSdkDoCommand command = ApkPluggingManager.getInstance().getDCommand();
    String commandParam = command != null && command.paramObj instanceof String ? (String) command.paramObj : "";
    CommonLog.debug("lofwGo", "hostCommd===:"+commandParam);
    if ("plugin_switchaccount".equals(commandParam))
    {
      try {
        ErrorReporter.logEvent((Context) this.host,"person_switch_account_success",new HashMap<String,String>());
      } catch (Exception e) {
        CommonLog.debug("DispatcherCallback4LoginModule",e.toString());
      }
    }
    int code = this.functionCode;
    if (((257 == code) || (258 == code)) && ((this.host instanceof Context)))
    {
      if ((this.originalIntent.getBooleanExtra("need_activation_code", false)) && (!ActivationCodeChecker.isActivated((Context)this.host, LoginCookieUtils.getAccountName())) && (isLoginResultOk(result)))
      {
        SocialLog.log("DispatcherCallback4LoginModule", new Object[] { "invoke activation code logic!" });
        Intent activationIntent = new Intent();
        activationIntent.putExtra("function_code", 270);
        activationIntent.putExtra("is_in_sdk_call", true);
        activationIntent.putExtra("screen_orientation", this.originalIntent.getBooleanExtra("screen_orientation", true));
        final String loginResult = result;//登陆后的结果
        CryptoUtils.invokeSdkActivity((Context)this.host, activationIntent, new IDispatcherCallback()
        {
          public void onFinished(String response)
          {
            boolean activated = false;
            try
            {
              activated = new JSONObject(response).optBoolean("activated", false);
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
            response = loginResult;
            if (activated) {
              response = SocialResultBuilder.build((Context)LoginResultCallback.this.host, loginResult, LoginResultCallback.this.originalIntent);
            } else {
              response = LoginPlugin.Status.FAILURE;
              LoginCookieUtils.clearLoginState();
            }
            if (LoginResultCallback.this.callback != null) {
              LoginResultCallback.this.callback.onFinished(response);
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
