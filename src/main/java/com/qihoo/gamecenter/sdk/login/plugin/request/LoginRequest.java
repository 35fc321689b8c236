/*
 * Base for one login attempt: a subclass's doLogin starts a login through LoginDispatcher, parses
 * the JSON string that comes back, and reports a JSONObject to the LoginResultCallback. Reports go
 * out through notifyLoginFail, deliverWithDelay or notifyLogin, and the first two end in
 * notifyLogin, which always calls the subclass's onFinish. A report and the host cleanup therefore
 * happen together. The LoginHost given to setHost supplies the Context, Intent and session and
 * receives busy, cancelable and finish signals. setHost must run before doLogin or doAuthLogin,
 * because both use the host at once. doAuthLogin is a shared follow-up step that fetches an access
 * token and reports it the same way.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginToast;
import com.qihoo.gamecenter.sdk.login.plugin.callback.SimpleLoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.sdk.core.AuthSession;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest {
    protected LoginParams loginParams;

    protected LoginResultCallback callback;

    /**
     * Stays null until setHost is called; every toast and dispatcher call dereferences it.
     */
    protected LoginHost host = null;

    /**
     * Epoch milliseconds when the attempt began; a value of zero or less turns off the minimum
     * delay in deliverWithDelay.
     */
    private long startTime;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the request, and delayed results run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 登录请求所操作的Host对象
     */
    public interface LoginHost {
        public void setSession(AuthSession session);

        public Context getContext();

        public AuthSession getSession();

        /**
         * ServiceLoginRequest calls this to rerun the login with a login type it has chosen,
         * passing (true, isAuth, silent) as the three flags.
         */
        public void startLogin(LoginResultCallback loginCallback, LoginParams params, boolean isAutoLogin, boolean isAuto, boolean silent);

        public void setLoginResult(boolean loginStatus);

        public Intent getIntent();

        void setBusy(boolean isBusy);

        void finishLogin();

        void setCancelable(boolean cancelable);
    }

    public LoginRequest(long startLoginTime, LoginParams loginParams, LoginResultCallback callback) {
        this.startTime = startLoginTime;
        this.loginParams = loginParams;
        this.callback = callback;
    }

    /**
     * 设置LoginHost
     *
     * @param host 需要操作LoginRequest的Host对象
     */
    public void setHost(LoginHost host) {
        this.host = host;
    }

    /**
     * 执行登录请求
     */
    public abstract void doLogin(boolean isAuth, boolean auto);

    /**
     * Holds a result back until at least 3000 ms have passed since startTime, then calls
     * notifyLogin. Example: a start 1200 ms ago gives lefttime 1800, so the post is delayed by
     * 1800 ms. A start 3500 ms ago gives lefttime -500, so the call is immediate. A non-positive
     * elapsed time, for example after a clock change, also reports at once.
     */
    protected void deliverWithDelay(final JSONObject result) {
        // 从开始登录到通知结果至少间隔3秒
        if (startTime > 0) {
            long pastedTime = System.currentTimeMillis() - startTime;
            LoginLog.logInfo("LoginReq", new Object[]{"pastedTime=" +
                    pastedTime});

            final long lefttime = 3_000 - pastedTime;
            if (pastedTime > 0 && lefttime > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyLogin(result);
                    }
                }, lefttime);
                LoginLog.logInfo("LoginReq", new Object[]{"lefttime=" +
                        lefttime});
            } else {
                notifyLogin(result);
            }
        } else {
            notifyLogin(result);
        }
    }

    /**
     * Makes sure a failure carries errno. An object without errno gets -1, and null becomes
     * {errno:-1, errmsg:"no data"}. An existing errno is kept unchanged, even 0.
     */
    protected void notifyLoginFail(JSONObject result) {
        if (result != null && !result.has("errno")) {
            try {
                result.put("errno", -1);
            } catch (JSONException e) {
                LoginLog.logErrorWithThrowable("LoginReq", "notifyLoginFail error!", e);
            }
        } else if (result == null) {
            result = new JSONObject();
            try {
                result.put("errno", -1);
                result.put("errmsg", "no data");
            } catch (JSONException e) {
                LoginLog.logErrorWithThrowable("LoginReq", "notifyLoginFail error!", e);
            }
        }
        notifyLogin(result);
    }

    /**
     * The callback is reached only when it is set and not cancelled, but onFinish runs in every
     * case, so a cancelled attempt still releases the host.
     */
    protected void notifyLogin(JSONObject result) {
        if (callback != null && !callback.isCancelled()) {
            LoginLog.logInfo("LoginReq", new Object[]{"notifyLogin="
                    + (result != null ? result.toString() : "null")});
            callback.onResult(result);
        }
        onFinish();
    }

    protected abstract void onFinish();

    /**
     * Builds the generic failure: isGetQt gives inner_errno 4005, otherwise 4003, each with a
     * matching message. Only inner_ keys are set, so notifyLoginFail later adds errno -1 beside
     * them.
     */
    protected JSONObject createErrorResult(boolean isGetQt) {
        JSONObject result = null;
        int errno = isGetQt ? 4005 : 4003;
        String errmsg = isGetQt ? "login get qt failed!" : "login get token failed!";
        try {
            result = new JSONObject();
            result.put("inner_errno", errno);
            result.put("inner_errmsg", errmsg);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Only shows a toast for the token reply and reports nothing. Keys are checked in the order
     * access_token, error_code, errno, so a reply holding both access_token and error_code counts
     * as success. Null or unparseable text shows the null-result failure toast.
     */
    private void handleAuthResult(String result) {
        JSONObject resultJson = null;
        if (result != null) {
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (resultJson != null) {
            if (resultJson.has("access_token")) {
                LoginToast.showToast(host.getContext(), "授权登录成功", true, "", true, false, true);
            } else if (resultJson.has("error_code")) {
                String errorCode = "";
                try {
                    errorCode = resultJson.getString("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String errorMsg = resultJson.optString("error", "");
                LoginToast.showToast(host.getContext(), "授权登录失败", true,
                        "errno:" + errorCode + ",errmsg:" + errorMsg, false, false, true);
            } else if (resultJson.has("errno")) {
                String errno = "";
                try {
                    errno = resultJson.getString("errno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoginToast.showToast(host.getContext(), "授权登录失败", true, "" + errno, false, false, true);
            } else {
                LoginToast.showToast(host.getContext(), "授权登录失败", true, "" + resultJson, false, false, true);
            }
        } else {
            LoginToast.showToast(host.getContext(), "授权登录失败", true, "授权结果为null", false, false, true);
        }
    }

    /**
     * 原生授权登录
     */
    public void doAuthLogin(boolean silent) {
        // Starts the default login flow to get an access token, shows the reply as a toast and
        // then turns it into a single report. For ServiceLoginRequest the 3-second minimum counts
        // from its construction, so a fast token reply is held back.
        LoginToast.showToast(host.getContext(), "授权登录开始", false, "", false, false, true);
        LoginDispatcher.startLoginDefault(host.getContext(),
                host.getIntent(), loginParams, new SimpleLoginCallback() {
                    @Override
                    public void onLoginResult(String result, final Context context) {
                        super.onLoginResult(result, context);
                        handleTokenResult(getResult());
                    }


                    private void handleTokenResult(final String result) {
                        handleAuthResult(result);
                        // getTokenOk is inverted: it stays true, which means the generic 4003
                        // failure still has to be sent, until a branch has reported. An empty
                        // reply leaves it true, as do JSON with none of the three keys, a parse
                        // error, or a non-numeric error_code (Integer.valueOf throws and is caught
                        // below).
                        boolean getTokenOk = true;
                        if (!TextUtils.isEmpty(result)) {
                            LoginLog.logInfo("LoginReq", new Object[]{"LoginReqToSdk auth result=" + result});
                            try {
                                LoginLog.logInfo("LoginReq", new Object[]{"auth resultJson=" + result});

                                JSONObject resultJson = new JSONObject(result);
                                String serverCode = resultJson.optString("server_code", "");
                                // Success is wrapped as {errno:0, data: token JSON, server_code},
                                // with server_code "" when the reply has none.
                                if (resultJson.has("access_token")) {
                                    JSONObject operationResult = new JSONObject();
                                    operationResult.put("errno", 0);
                                    operationResult.put("data", resultJson);
                                    operationResult.put("server_code", serverCode);
                                    deliverWithDelay(operationResult);
                                    getTokenOk = false;

                                } else if (resultJson.has("error_code")) {
                                    JSONObject operationResult = new JSONObject();
                                    String errorCode = resultJson.getString("error_code");
                                    String errorMsg = resultJson.optString("error", "");
                                    // The error_code string becomes the numeric errno, for example
                                    // "42" gives 42.
                                    operationResult.put("errno", Integer.valueOf(errorCode));
                                    operationResult.put("errmsg", errorMsg);
                                    operationResult.put("server_code", serverCode);

                                    notifyLoginFail(operationResult);
                                    getTokenOk = false;

                                } else if (resultJson.has("errno")) {
                                    // The reply already has errno and is passed as is, so
                                    // notifyLoginFail keeps that code.
                                    notifyLoginFail(resultJson);
                                    getTokenOk = false;
                                }

                            } catch (Exception e) {
                                LoginLog.logErrorWithThrowable("LoginReq", "handle Token Result error!", e);
                            }
                        } else {
                            // An empty reply also sets the host's login result to true before the
                            // generic failure below is sent.
                            host.setLoginResult(true);
                        }
                        if (getTokenOk) {
                            LoginLog.logInfo("LoginReq", new Object[]{"auth failed!"});
                            JSONObject operationResult = createErrorResult(false);
                            notifyLoginFail(operationResult);
                        }
                    }
                }, silent);
    }

    /**
     * notifyLogin reads this field when it reports, so replacing the callback before then
     * redirects the result.
     */
    public void setCallback(LoginResultCallback callback) {
        this.callback = callback;
    }
}
