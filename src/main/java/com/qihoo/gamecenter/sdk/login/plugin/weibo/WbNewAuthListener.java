/*
 * Adapts the Weibo SDK's authorization callbacks into WbAuthResult values for a WbLoginCallback
 * and shows a toast for each outcome. Cancel maps to errno 2, and both SDK failure and an invalid
 * session map to -1. A valid session maps to 1, after the token is saved with AccessTokenKeeper.
 * In every branch the callback runs before the toast, and a null callback only skips delivery.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class WbNewAuthListener implements WbAuthListener {
    private Context context;
    private WbLoginCallback callback;
    
    public WbNewAuthListener(Context context, WbLoginCallback callback) {
        CommonLog.debug("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() start");
        this.context = context;
        this.callback = callback;
        CommonLog.debug("Login.WbNewAuthListener", "WbNewAuthListener AuthListener() end");
    }

    @Override
    public void cancel() {
        // Errno 2 is the code that WbLoginLayer maps to its cancel result.
        WbAuthResult result = new WbAuthResult();
        result.setErrno(2);
        result.setMessage("微博授权取消");
        if(callback != null) {
            callback.onResult(result);
        }
        ToastUtil.showToast(context, "微博授权取消");
    }

    @Override
    public void onFailure(WbConnectErrorMessage error) {
        String code = error.getErrorCode();
        String message = error.getErrorMessage();

        // With a code, the message is rebuilt: code "E1" and message "bad" give "Obtained the
        // code: E1, the errmsg: bad". Without a code, the SDK message is used as it is.
        if (!TextUtils.isEmpty(code)) {
            message = "Obtained the code: " + code + ", the errmsg: " + message;
        }

        WbAuthResult result = new WbAuthResult();
        result.setErrno(-1);
        result.setMessage(message);
        if(callback != null) {
            callback.onResult(result);
        }
        ToastUtil.showToast(context, message);
    }
    
    @Override
    public void onSuccess(final Oauth2AccessToken token) {
        CommonLog.debug("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() start");
        CommonLog.debug("Login.WbNewAuthListener", "WbNewAuthListener onSuccess() mAccessToken=" + token);
        // Success handling is posted to the main looper, so the callback (which finishes the
        // activity) and the toast run on the UI thread whatever thread the SDK calls from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token.isSessionValid()) {
                    // The token is saved only for a valid session, and before the result is
                    // delivered.
                    AccessTokenKeeper.writeAccessToken(context, token);
                    WbAuthResult result = new WbAuthResult();
                    result.setErrno(1);
                    result.setMessage("微博授权成功");
                    if(callback != null) {
                        callback.onResult(result);
                    }
                    ToastUtil.showToast(context, "微博授权成功");
                } else {
                    // A token whose session is not valid is reported as a failure with errno -1,
                    // the same code that onFailure uses.
                    WbAuthResult result = new WbAuthResult();
                    result.setErrno(-1);
                    result.setMessage("微博授权失败");
                    if(callback != null) {
                        callback.onResult(result);
                    }
                    ToastUtil.showToast(context, "微博授权失败");
                }
            }
        });

    }
}
