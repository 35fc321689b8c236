/*
 * Opens the page named by the intent's "page_url" extra inside a host activity, trying handlers in
 * a fixed order. run checks the network, then offers the URL to GameUnionPlugin, then
 * CompetitionBulletin, then the plugin's full-screen webview, and only otherwise installs
 * BbsControl on the host by reflection. BbsControl then owns one BBSView and forwards lifecycle,
 * back, focus and file-chooser results to it, reading the activity and intent that run stored.
 */
package com.qihoo.gamecenter.sdk.support.activitycontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletin;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class BbsLauncher implements ModuleHandlers.ActionHandler
{
  private Activity activity;
  private boolean bbsFlag = false;
  private Intent intent;

  /**
   * Returns true only when intent and activity are both set and GameUnionPlugin.loadUrl accepts
   * the URL. On acceptance the url and from extras are reported as an event. On false nothing is
   * reported, so run falls through to the next handler.
   */
  public boolean tryStartGameUnion(Intent intent)
  {
    if (intent == null || activity == null)
      return false;
    String url = intent.getStringExtra("page_url");
    String from = intent.getStringExtra("page_from");
    Log2.debug("BBS", "[startGameUnionPlugin] url = " + url + ", from=" + from);
    if (GameUnionPlugin.loadUrl(activity, url))
    {
      Log2.debug("BBS", "[startGameUnionPlugin] GameUnionPlugin.loadUrl");
      if (activity != null)
      {
        HashMap params = new HashMap();
        params.put("url", url);
        params.put("from", from);
        ErrorReporter.reportEvent(activity, "360sdk_support_gameunion_plugin_call", params);
        return true;
      }
      return true;
    }
    return false;
  }

  @Override
  public void run(ActivityHost host, Intent intent)
  {
    // The host is cast to Activity, so any ActivityHost passed here must also be an Activity.
    activity = ((Activity)host);
    this.intent = intent;
    // Without a network connection a toast is shown and the activity finishes before any handler
    // is tried.
    if (!NetworkTools.isNetworkConnected(activity))
    {
      ToastUtil.showToastWithGravity(activity, ErrorMessages.getString(ErrorMessages.StringId.network_not_connected), 0, 80);
      activity.finish();
      return;
    }
    String pageUrl = intent.getStringExtra("page_url");
    CommonLog.debug("BBS","start  bbs!!!!!!");
    // Once the game-union plugin takes the URL, the container activity is finished at once.
    if (tryStartGameUnion(intent))
    {
      activity.finish();
      return;
    }
    // Bulletin URLs go to CompetitionBulletin, and run returns without finishing the activity or
    // installing a control.
    if(CompetitionBulletin.isBulletinUrl(pageUrl)){
    	CompetitionBulletin.open(activity, pageUrl);
    	return;
    }
	
	// The plugin webview is used only when the plugin manager reports it can work and its main
	// plugin version is at least 900. Otherwise control falls to the in-process BBSView below.
	if (ApkPluggingManager.getInstance().isPluginCanWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 900) {
		CommonLog.debug("BBS","打开的是插件的webview");
    	
    	ApkPluggingManager.getInstance().startPluginFullScreenWebview(intent, activity, new IDispatcherCallback(){

			@Override
			public void onFinished(String data) {
				CommonLog.debug("BBS","关闭了插件webview");
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						CommonLog.debug("BBS","关闭ContainerActivity");
						((ActivityControlHost)activity).execCallback(null);
						activity.finish();
					}
					
				},100);
				
			}
    		
    	});
    	return;
    }
	
    NetworkUtils.setScreenOrientation(false, activity);
    // getDeclaredMethod finds only a method declared by the activity's own class, not an inherited
    // one, so the concrete host class must declare setActivityControl(ActivityHost). Each
    // reflection failure is only logged and leaves the activity without a BbsControl.
    try
    {
      // hand the control to the host activity through its setActivityControl method
      activity.getClass().getDeclaredMethod("setActivityControl", new Class[] { ActivityHost.class }).invoke(activity, new Object[] { new BbsControl(host) });
      return;
    }
    catch (SecurityException e)
    {
      Log2.error("BBS", e.toString());
      return;
    }
    catch (NoSuchMethodException e)
    {
      Log2.error("BBS", e.toString());
    }
    catch (IllegalArgumentException e)
    {
      Log2.error("BBS", e.toString());
    }
    catch (IllegalAccessException e)
    {
      Log2.error("BBS", e.toString());
    }
    catch (InvocationTargetException e)
    {
      Log2.error("BBS", e.toString());
    }
  }

  /**
   * Adapts the host's lifecycle callbacks to one BBSView, created in onCreateControl and released
   * in onDestroyControl. The other callbacks check bbsView for null, so they do nothing before
   * creation.
   */
  private class BbsControl extends BaseActivityControl
  {
    private BBSView bbsView;
    /**
     * Makes onFirstWindowFocus run once, on the first focus change after the view exists.
     */
    private boolean focusHandled = false;

    public BbsControl(ActivityHost activityHost)
    {
      super(activityHost);
    }

    /**
     * Handles only request code 1, the code given to the view's file chooser. With -1
     * (Activity.RESULT_OK) the picked Uri goes to the pending upload callback: the single-Uri one
     * first, otherwise the array one. With 0, null is delivered. The used callback is then
     * cleared, so one pick answers once. Other result codes leave both callbacks pending.
     */
    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent intent)
    {
      super.onActivityResultControl(requestCode, resultCode, intent);
      if (1 == requestCode && this.bbsView != null)
      {
        ValueCallback uploadMsg = bbsView.getUploadMsg();
        ValueCallback uploadMsg2 = bbsView.getUploadMsg2();
        if (resultCode == -1)
        {
          if (uploadMsg != null)
          {
            CommonLog.debug("BBS","5.0以下调用");
            uploadMsg.onReceiveValue(intent == null ? null : intent.getData());
            bbsView.setUploadMsg(null);
            return;
          }
          if (uploadMsg2 != null)
          {
            CommonLog.debug("BBS","5.0及以上调用");
            // A null result intent yields an array holding one null element, not a null array.
            uploadMsg2.onReceiveValue(new Uri[] { intent == null ? null : intent.getData() });
            bbsView.setUploadMsg2(null);
            return;
          }
        }
        else if (resultCode == 0 )
        {
          if (uploadMsg != null)
          {
            uploadMsg.onReceiveValue(null);
            bbsView.setUploadMsg(null);
            return;
          }
          if (uploadMsg2 != null)
          {
            uploadMsg2.onReceiveValue(null);
            bbsView.setUploadMsg2(null);
            return;
          }
        }
      }
    }

    /**
     * Never calls super. It lets BBSView step back in its history and finishes the activity only
     * when goBack returns false.
     */
    @Override
    public void onBackPressedControl()
    {
      Log2.debug("BBS", "onBackPressedControl");
      if (this.bbsView != null)
        if (!this.bbsView.goBack())
        {
          Log2.debug("BBS", "onBackPressedControl  do finish.");
          if (BbsLauncher.this.activity != null)
            BbsLauncher.this.activity.finish();
        }
    }

    /**
     * Needs run to have stored intent and activity. The window background is cleared unless the
     * intent carries a "ui_background_pictrue" extra. The view gets file-chooser code 1, which
     * onActivityResultControl matches.
     */
    @Override
    public void onCreateControl(Bundle savedInstanceState)
    {
      super.onCreateControl(savedInstanceState);
      if (!BbsLauncher.this.intent.hasExtra("ui_background_pictrue"))
        BbsLauncher.this.activity.getWindow().setBackgroundDrawable(null);
      this.bbsView = new BBSView(BbsLauncher.this.activity, BbsLauncher.this.intent, bbsFlag);
      this.bbsView.setFileChooserActivityCode(1);
      BbsLauncher.this.activity.setContentView(this.bbsView);
    }

    @Override
    public void onDestroyControl()
    {
      super.onDestroyControl();
      if (this.bbsView != null)
        this.bbsView.release();
    }

    @Override
    public void onPauseControl()
    {
      super.onPauseControl();
      if (this.bbsView != null)
        this.bbsView.pauseView();
    }

    @Override
    public void onResumeControl()
    {
      super.onResumeControl();
      if (this.bbsView != null)
        this.bbsView.resumeView();
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus)
    {
      super.onWindowFocusChangedControl(hasFocus);
      if (this.focusHandled)
        return;
      if (this.bbsView != null)
      {
        this.bbsView.onFirstWindowFocus();
        this.focusHandled = true;
      }
    }
  }
}
