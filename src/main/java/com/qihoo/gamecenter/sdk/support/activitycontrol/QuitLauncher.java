/*
 * Shows an exit screen inside a host activity. run records the id stored under
 * "quit_show_activity_id" for statistics, installs QuitControl on the host by reflection, then
 * notifies QuitStartHandler. QuitControl builds a full-screen QuitView when the host creates it
 * and reports the show event to two statistics channels.
 */
package com.qihoo.gamecenter.sdk.support.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.quitstart.QuitStartHandler;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class QuitLauncher implements ModuleHandlers.ActionHandler
{
  private Activity activity;
  private Intent intent;
  private HashMap statParams = new HashMap();

  @Override
  public void run(ActivityHost host, Intent intent)
  {
    this.activity = ((Activity)host);
    this.intent = intent;
    // put replaces the earlier value, so statParams holds only the latest activity id when run is
    // called again.
    this.statParams.put("activityId", PrefUtils.getString(this.activity, "quit_show_activity_id"));
    // The method must be declared by the activity's own concrete class, since getDeclaredMethod
    // ignores inherited methods. A failure is only logged.
    try
    {
      // hand the control to the host activity through its setActivityControl method
      this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[] { ActivityHost.class }).invoke(this.activity, new Object[] { new QuitControl(host) });
    }
    catch (SecurityException e)
    {
      Log2.error("Quit", e.toString());
    }
    catch (NoSuchMethodException e)
    {
      Log2.error("Quit", e.toString());
    }
    catch (IllegalArgumentException e)
    {
      Log2.error("Quit", e.toString());
    }
    catch (IllegalAccessException e)
    {
      Log2.error("Quit", e.toString());
    }
    catch (InvocationTargetException e)
    {
      Log2.error("Quit", e.toString());
    }
    // Runs after the try block whether or not the control was installed.
    QuitStartHandler.onQuitStarted(this.activity);
  }

  private class QuitControl extends BaseActivityControl
  {
    private QuitView quitView;

    public QuitControl(ActivityHost activityHost)
    {
      super(activityHost);
    }

    /**
     * Assumes onCreateControl has created quitView. The view handles the back press and logs a
     * close with code 0 before the default back handling in super runs.
     */
    @Override
    public void onBackPressedControl()
    {
      this.quitView.handleBackPressed();
      this.quitView.reportClose(QuitLauncher.this.activity, 0, "返回键/X关闭");
      super.onBackPressedControl();
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState)
    {
      super.onCreateControl(savedInstanceState);
      // The window background is cleared unless the intent carries a "ui_background_pictrue"
      // extra.
      if (!intent.hasExtra("ui_background_pictrue"))
        activity.getWindow().setBackgroundDrawable(null);
      this.quitView = new QuitView(QuitLauncher.this.activity, intent);
      this.quitView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      QuitLauncher.this.activity.setContentView(this.quitView);
      QHStatDo.event("360sdk_quit_show", null);
      ErrorReporter.reportEvent(QuitLauncher.this.activity, "360sdk_quit_show", statParams);
    }
  }
}
