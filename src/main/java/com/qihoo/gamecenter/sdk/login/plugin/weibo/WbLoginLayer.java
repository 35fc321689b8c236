/*
 * Hosts Weibo authorization inside a plugin activity and turns its outcome into a JSON result for
 * the host. run sets up window features and installs WbActivityControl. When the control is
 * created, it obtains the shared WbLoginer and starts authorization with a WbNewAuthListener, and
 * it forwards activity results to WbLoginer so the SSO handler can complete. On each outcome it
 * releases the loginer, returns errno and errmsg through ActivityControlHost.execCallback,
 * finishes the activity, and launches a follow-up module named for success, cancel or failure.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;

import org.json.JSONObject;

public class WbLoginLayer implements ModuleHandlers.ActionHandler {

    /**
     * Set by run and used by the control's callbacks, so run must happen before the control is
     * created.
     */
    private Activity activity;
    
    /**
     * 按照标准结果返回
     * @param json 结果json字符串
     */

    private void finishWithResult(String json) {

        // The activity must implement ActivityControlHost, or the cast throws ClassCastException.
        // The callback is delivered before finish is requested.
        ActivityControlHost host = (ActivityControlHost) activity;
        host.execCallback(json);
        activity.finish();
    }
    
    
    /**
     * 根据调用返回参数拼接json字符串
     *
     * @param errmsg
     * @param errno
     * @return
     */
    private String buildResultJson(String errmsg, String errno) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Both values are stored as strings, so errno appears quoted in the output (for
            // example "errno":"1"), and null arguments become the text "null".
            json.put("errno", "" + errno);
            json.put("errmsg", "" + errmsg);
        } catch (Exception e) {
        }
        if (json != null) {
            return json.toString();
        } else {
            // This fallback is reached only when no JSONObject was created; its errno is a number,
            // unlike the string errno of the normal path.
            return "{\"errno\":-1, \"errmsg\":\"\"}";
        }
    }
    
    @Override
    public void run(ActivityHost context, Intent intent) {
        activity = (Activity) context;
        // Window features are requested here because Android accepts feature requests only before
        // the activity's content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        CryptoUtils.setFlag(false, activity);
        try {
            ActivityControlHost host = (ActivityControlHost) activity;
            // A failure here, such as the activity not implementing ActivityControlHost, is only
            // printed, and no control is installed.
            host.setActivityControl(new WbActivityControl(context));
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    
    
    private class WbActivityControl extends BaseActivityControl {
        public WbActivityControl(ActivityHost context) {
            super(context);
        }
        
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            CommonLog.debug("WBLoginLayer", "onCreateControl Entry!");
            super.onCreateControl(savedInstanceState);
            final WbLoginer wbLoginer = WbLoginer.obtain(activity);
            // isInvalid is true when no loginer exists or sendLogin reports that authorization
            // could not start. In that case the listener never fires, so the branch below must
            // release the loginer and finish on its own.
            boolean isInvalid = (wbLoginer == null) || !wbLoginer.sendLogin(activity, new WbNewAuthListener(activity, new WbLoginCallback() {
                @Override
                public void onResult(WbAuthResult authObj) {
                    CommonLog.debug("WBLoginLayer", "WBLoginLayer onCreateControl onCallback = " + authObj);
                    wbLoginer.release(activity);
                    if(authObj == null) {
                        finishWithResult(buildResultJson("没有回调信息,请检查参数是否正确", "-1"));
                        // Each outcome reports the result first and then launches the module
                        // matching errno -1 (failure), 1 (success) or 2 (cancel), the codes set by
                        // WbNewAuthListener.
                        ModuleLauncher.launch(activity, "plugin-login-wb-authfailed", null);
                        return;
                    }
                    CommonLog.debug("WBLoginLayer", "WBLoginLayer onCreateControl result.getErrno() = " + authObj.getErrno());
                    if(authObj.getErrno() == 1) {
                        finishWithResult(buildResultJson("微博授权成功", "1"));
                        ModuleLauncher.launch(activity, "plugin-login-wb-authsuccess", null);
                    } else if(authObj.getErrno() == 2) {
                        finishWithResult(buildResultJson("微博授权取消", "2"));
                        ModuleLauncher.launch(activity, "plugin-login-wb-authcancel", null);
                    } else if(authObj.getErrno() == -1) {
                        finishWithResult(buildResultJson(authObj.getMessage(), "-1"));
                        ModuleLauncher.launch(activity, "plugin-login-wb-authfailed", null);
                    }
                }
            }));
            if(isInvalid) {
                if(wbLoginer != null) {
                    wbLoginer.release(activity);
                }
                // Errno 0 marks a setup failure, distinct from the 1, 2 and -1 codes the listener
                // produces.
                finishWithResult(buildResultJson("请检查微博参数", "" + 0));
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // Forwarding lets the shared SSO handler process the result of the authorization
            // screen it started.
            WbLoginer.handleActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }
        
        @Override
        public void onBackPressedControl() {
            // A back press ends the flow with the plugin's standard back-pressed result instead of
            // an authorization outcome.
            finishWithResult(LoginPlugin.Results.BACK_PRESSED);
        }
    }
}
