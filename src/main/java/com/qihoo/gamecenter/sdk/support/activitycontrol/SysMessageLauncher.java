/*
 * Shows the system message list for a logged-in user inside a host activity. run refuses without a
 * login cookie, sets window features and orientation, and installs SysMessageControl by
 * reflection. The control builds a SystemMessageWindow in onCreateControl. On the first window
 * focus change, openMessageList fills and shows the list and broadcasts that no new system message
 * remains. The window, intent and landscape flag live in the launcher and are shared with the
 * control.
 */
package com.qihoo.gamecenter.sdk.support.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;

import java.lang.reflect.InvocationTargetException;

public class SysMessageLauncher implements ModuleHandlers.ActionHandler
{
  private Activity activity;
  private Intent intent;
  /**
   * Set after the first openMessageList, so later focus changes neither reload the list nor resend
   * the broadcast.
   */
  private boolean broadcastSent = false;
  private boolean landscape = false;
  private SystemMessageWindow messageWindow;

  @Override
  public void run(ActivityHost host, Intent intent) {
    this.activity = ((Activity)host);
    this.intent = intent;
    String cookie = CurrentUser.getCookieString();
    // An empty or null cookie means no logged-in user: a toast is shown and the activity finishes
    // without installing a control.
    if (TextUtils.isEmpty(cookie)) {
      ToastUtil.showToastWithGravity(this.activity, "请登录后使用此功能", 0, 80);
      this.activity.finish();
    }
    else {
      // Window features must be requested before any content is set, and setContentView is called
      // only later, in onCreateControl.
      this.activity.requestWindowFeature(1);
      this.activity.getWindow().requestFeature(2);
      if (this.intent != null) {
        // Without the extra, landscape stays false. The same value later goes to
        // SystemMessageWindow.
        this.landscape = this.intent.getBooleanExtra("screen_orientation", false);
      }
      NetworkUtils.setScreenOrientation(this.landscape, this.activity);
      try {
        // hand the control to the host activity through its setActivityControl method
        this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[] { ActivityHost.class }).invoke(this.activity, new Object[] { new SysMessageControl(host) });
        return;
      }
      catch (SecurityException e)
      {
        Log2.error("SysMessageLayer", e.toString());
        return;
      }
      catch (NoSuchMethodException e)
      {
        Log2.error("SysMessageLayer", e.toString());
      }
      catch (IllegalArgumentException e)
      {
        Log2.error("SysMessageLayer", e.toString());
      }
      catch (IllegalAccessException e)
      {
        Log2.error("SysMessageLayer", e.toString());
      }
      catch (InvocationTargetException e)
      {
        Log2.error("SysMessageLayer", e.toString());
      }
    }
  }
  /**
   * The broadcastSent guard makes every call after the first return at once. It needs
   * messageWindow from onCreateControl and reads the "sysmsg_list_expand_msg" extra, which may be
   * absent, before showing the list. The broadcast carries this package's name.
   */
  private void openMessageList() {
    if (this.broadcastSent)
      return;
    this.messageWindow.prepareList();
    String expandMsg = this.intent.getStringExtra("sysmsg_list_expand_msg");
    this.messageWindow.setExpandMsg(expandMsg);
    this.messageWindow.showList();
    Intent broadcast = new Intent("action_no_new_system_message");
    broadcast.putExtra("packagename", this.activity.getPackageName());
    this.activity.sendBroadcast(broadcast);
    this.broadcastSent = true;
  }

  private class SysMessageControl extends BaseActivityControl
  {
    public SysMessageControl(ActivityHost activityHost)
    {
      super(activityHost);
    }

    @Override
    public void onBackPressedControl()
    {
      Log2.debug("SysMessageLayer", "onBackPressedControl");
      super.onBackPressedControl();
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState)
    {
      super.onCreateControl(savedInstanceState);
      Log2.debug("SysMessageLayer", "onCreateControl Entry!");
      if (!SysMessageLauncher.this.intent.hasExtra("ui_background_pictrue"))
        SysMessageLauncher.this.activity.getWindow().setBackgroundDrawable(null);
      // Clicking the window's close control finishes the host activity.
      SysMessageLauncher.this.messageWindow = new SystemMessageWindow(SysMessageLauncher.this.activity, new SystemMessageWindow.OnCloseListener()
      {
        @Override
        public void onWindowCloseClick()
        {
          Log2.debug("SysMessageLayer", "onWindowCloseClick Entry!");
          SysMessageLauncher.this.activity.finish();
        }
      }
      , SysMessageLauncher.this.landscape);
      SysMessageLauncher.this.activity.setContentView(SysMessageLauncher.this.messageWindow);
    }

    @Override
    public void onDestroyControl()
    {
      super.onDestroyControl();
      if (SysMessageLauncher.this.messageWindow != null)
        SysMessageLauncher.this.messageWindow.release();
    }

    @Override
    public void onPauseControl()
    {
      super.onPauseControl();
    }

    @Override
    public void onResumeControl()
    {
      super.onResumeControl();
    }

    /**
     * Calls openMessageList on every focus change, whether focus was gained or lost. The guard in
     * openMessageList limits the work to the first call.
     */
    @Override
    public void onWindowFocusChangedControl(boolean hasFocus)
    {
      super.onWindowFocusChangedControl(hasFocus);
      SysMessageLauncher.this.openMessageList();
    }
  }
}
