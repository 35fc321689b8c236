/*
 * Tries a login through the service path with the host's session. If no reply comes within 15
 * seconds, it switches to a direct login through host.startLogin, using whichever credential
 * LoginParams holds. The service callback and a delayed Runnable share two flags. serviceReturned
 * records that a reply arrived, so the timer does nothing. fallbackStarted tells a late reply not
 * to report, because the direct login now owns the callback. Four service errnos also switch to
 * the direct login at once when a credential is present. A successful reply goes on to doAuthLogin
 * when isAuth is set, and otherwise is reported as is.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.LoginToast;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.callback.ServiceLoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断并启动服务登录
 */
public class ServiceLoginRequest extends LoginRequest {
    /**
     * Set on any service reply, even an empty one, before it is parsed.
     */
    private boolean serviceReturned = false;

    /**
     * Set only by the timer after it restarts the login; later service replies still show toasts
     * but skip every callback report.
     */
    private boolean fallbackStarted = false;

    public ServiceLoginRequest(LoginParams loginParams, LoginResultCallback callback) {
        // startTime is now, so a doAuthLogin token reply is held until 3 seconds after this
        // request was built.
        super(System.currentTimeMillis(), loginParams,callback);
    }

    @Override
    public void doLogin(final boolean isAuth, final boolean silent) {
        ErrorReporter.reportEvent(host.getContext(), "360sdk_login_account_login_appstore_start");
        Log.e("mytest", "LoginReqToService doLogin");

        LoginToast.showToast(host.getContext(), "手机助手服务登录开始", false, "", false, false, true);
        LoginDispatcher.startLoginByService(host.getContext(),
                host.getIntent(), loginParams, host.getSession(), new ServiceLoginCallback() {
                    @Override
                    public void onLoginResult(String result, final Context context) {
                        handleServiceResult(result);
                    }

                    private void handleServiceResult(final String result) {
                        serviceReturned = true;
                        // logined becomes true once a reply parses, whatever its errno; only an
                        // empty or unparseable reply is left for the generic 4005 failure below.
                        boolean logined = false;
                        if (!TextUtils.isEmpty(result)) {
                            LoginLog.logInfo("LoginReqToService", new Object[]{"LoginReqToService result=" + result});

                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int errno = resultJson.optInt("errno", -1);
                                if (errno == 0) {
                                    JSONObject userInfo = getUserJson(result);
                                    if (userInfo != null && userInfo.has("qid")) {
                                        String qid = userInfo.getString("qid");
                                        LoginCookieUtils.saveQid(host.getContext(), qid);
                                    }
                                    LoginToast.showToast(host.getContext(), "手机助手服务登录成功", false, "", false, false, true);

                                    // With isAuth, the service login is only a first step and the
                                    // token fetch makes the report; without it, the service reply
                                    // itself is the result.
                                    if (!fallbackStarted) {
                                        if (isAuth) {
                                            doAuthLogin(silent);
                                        } else {
                                            notifyLogin(resultJson);
                                        }
                                    }

                                } else {
                                    host.setCancelable(true);
                                    // For errno 4010207, 5099, 99102 or -8, a request carrying a
                                    // username, access token, QT or SMS code closes the service
                                    // attempt with onFinish and retries as a direct login. The
                                    // type is chosen in the order SMS code 5, username 2, access
                                    // token 3, QT 4; for example, username plus QT gives type 2.
                                    if (4010207 == errno || errno == 5099
                                            || 99102 == errno || -8 == errno) {
                                        if((!TextUtils.isEmpty(loginParams.getUsername())
                                                || !TextUtils.isEmpty(loginParams.getAccessToken())
                                                || !TextUtils.isEmpty(loginParams.getQt())
                                                || !TextUtils.isEmpty(loginParams.getSmsCode()))){
                                            LoginToast.showToast(host.getContext(), "手机助手服务登录失败", false, "" + errno, false, false, true);
                                            onFinish();

                                            if (!fallbackStarted) {
                                                if (!TextUtils.isEmpty(loginParams.getSmsCode())) {
                                                    loginParams.setLoginType(5);
                                                } else if (!TextUtils.isEmpty(loginParams.getUsername())) {
                                                    loginParams.setLoginType(2);
                                                } else if (!TextUtils.isEmpty(loginParams.getAccessToken())) {
                                                    loginParams.setLoginType(3);
                                                } else if (!TextUtils.isEmpty(loginParams.getQt())) {
                                                    loginParams.setLoginType(4);
                                                }
                                                host.startLogin(callback, loginParams, true, isAuth, silent);
                                            }
                                            // Returns without reporting; the direct login reports
                                            // through the same callback.
                                            return;
                                        }
                                    }
                                    // Reached for any other errno, or for those four when no
                                    // credential is present.
                                    LoginToast.showToast(host.getContext(), "手机助手服务登录失败", true, "" + errno, false, false, true);
                                    // Only 99102 and -8 clear the stored session.
                                    if (99102 == errno || -8 == errno) {
                                        host.setSession(null);
                                    }

                                    // 没有errno时给一个默认的错误码
                                    if(!resultJson.has("errno"))
                                    {
                                        resultJson.put("errno", -1);
                                    }

                                    if (!fallbackStarted) {
                                        notifyLoginFail(resultJson);
                                    }
                                }
                                logined = true;
                            } catch (JSONException e) {
                                LoginLog.logErrorWithThrowable("LoginReqToService", "handleAuthResult error!", e);
                            }
                        }
                        // Covers an empty or unparseable reply, unless the timer already handed
                        // the login to the direct path.
                        if (!logined && !fallbackStarted) {
                            LoginLog.logInfo("LoginReqToService", new Object[]{"get qt failed!"});
                             JSONObject operationResult = createErrorResult(true);
                            notifyLoginFail(operationResult);
                        }
                    }
                });

        // The timer runs on the looper of the thread that called doLogin. After 15000 ms it acts
        // only if no reply has come, and it uses the same type order as the error retry. With no
        // credential it does nothing, and the request keeps waiting for the service.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginLog.logInfo("LoginReqToService", "wait service login timeout, service returned", serviceReturned);
                if (!serviceReturned) {
                    boolean canLogin = false;
                    if (!TextUtils.isEmpty(loginParams.getSmsCode())) {
                        canLogin = true;
                        loginParams.setLoginType(5);
                    } else if (!TextUtils.isEmpty(loginParams.getUsername())) {
                        canLogin = true;
                        loginParams.setLoginType(2);
                    } else if (!TextUtils.isEmpty(loginParams.getAccessToken())) {
                        canLogin = true;
                        loginParams.setLoginType(3);
                    } else if (!TextUtils.isEmpty(loginParams.getQt())) {
                        canLogin = true;
                        loginParams.setLoginType(4);
                    }
                    LoginLog.logInfo("LoginReqToService", "can login by self: ", canLogin);
                    if (canLogin) {
                        host.startLogin(callback, loginParams, true, isAuth, silent);

                        // Set after startLogin, so a service reply that arrives later does not
                        // report a second result.
                        fallbackStarted = true;
                    }
                }
            }
        }, 15_000);
    }

    @Override
    protected void onFinish() {
        host.finishLogin();
    }

    // 从登录结果中取出user对象
    private JSONObject getUserJson(String result) {
        // Parses the result again and returns its user object, or null when the object is absent
        // or the text is unparseable.
        try {
            JSONObject resultJson = new JSONObject(result);
            JSONObject userInfo = resultJson.optJSONObject("user");
            return userInfo;
        } catch (Exception e) {
            LoginLog.logInfoWithThrowable("LoginReqToService", "getUserJson error", e);
            return null;
        }
    }
}
