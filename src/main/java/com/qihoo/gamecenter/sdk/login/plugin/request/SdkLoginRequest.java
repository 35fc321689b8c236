/*
 * Runs a direct login through LoginDispatcher.startLogin, using the login type already set in
 * LoginParams. It shows toasts for the start and the outcome and turns the JSON reply into one
 * report. The four show* helpers map login type 2, 3, 4 or 5 to a toast naming username/password,
 * token, QT or SMS-code login, and any other type shows nothing. On success the user's qid,
 * username and nickname are saved. When the embedded qoauth_token JSON holds access_token, it is
 * reported in place of the raw reply. Failures keep the server's errno, and empty or unreadable
 * replies are reported as the generic 4005 error from createErrorResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginToast;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.validate.CookieManager2;
import com.qihoo.gamecenter.sdk.login.plugin.callback.SimpleLoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginRequest extends LoginRequest {
    public SdkLoginRequest(LoginParams loginParams, LoginResultCallback callback) {
        // A startTime of -1 turns off the 3-second minimum in deliverWithDelay, so success is
        // reported as soon as it is parsed.
        super(-1, loginParams,callback);
    }

    /**
     * Failure toast with the third argument true; used for every errno except 5010 and 5011, and
     * for parse or empty-reply errors.
     */
    private void showLoginFailure(LoginParams params, String message) {
        switch (params.getLoginType()) {
            case 2:
                LoginToast.showToast(host.getContext(), "执行用户名密码登录请求失败",
                        true, message,false, false, true);
                break;
            case 3:
                LoginToast.showToast(host.getContext(), "执行使用Token登录请求失败",
                        true, message,false, false, true);
                break;
            case 4:
                LoginToast.showToast(host.getContext(), "执行使用QT登录请求失败",
                        true, message,false, false, true);
                break;
            case 5:
                LoginToast.showToast(host.getContext(), "执行使用短信校验码登录请求失败",
                        true, message,false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Same texts as showLoginFailure but with the third argument false; chosen only for errno 5010
     * and 5011.
     */
    private void showLoginFailureSilently(LoginParams params, String message) {
        switch (params.getLoginType()) {
            case 2:
                LoginToast.showToast(host.getContext(), "执行用户名密码登录请求失败",
                        false, message,false, false, true);
                break;
            case 3:
                LoginToast.showToast(host.getContext(), "执行使用Token登录请求失败",
                        false, message,false, false, true);
                break;
            case 4:
                LoginToast.showToast(host.getContext(), "执行使用QT登录请求失败",
                        false, message,false, false, true);
                break;
            case 5:
                LoginToast.showToast(host.getContext(), "执行使用短信校验码登录请求失败",
                        false, message,false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Success toast whose third argument is the passed flag; the only caller passes true.
     */
    private void showLoginResult(LoginParams params, boolean result) {
        switch (params.getLoginType()) {
            case 2:
                LoginToast.showToast(host.getContext(), "执行用户名密码登录请求成功",
                        result, "",false, false, true);
                break;
            case 3:
                LoginToast.showToast(host.getContext(), "执行使用Token登录请求成功",
                        result, "",false, false, true);
                break;
            case 4:
                LoginToast.showToast(host.getContext(), "执行使用QT登录请求成功",
                        result, "",false, false, true);
                break;
            case 5:
                LoginToast.showToast(host.getContext(), "执行使用短信校验码登录请求成功",
                        result, "",false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Start toast, shown before the dispatcher is called so it appears ahead of any result toast.
     */
    private void showLoginStart(LoginParams params) {
        switch (params.getLoginType()) {
            case 2:
                LoginToast.showToast(host.getContext(), "执行用户名密码登录请求开始",
                        false, "",false, false, true);
                break;
            case 3:
                LoginToast.showToast(host.getContext(), "执行使用Token登录请求开始",
                        false, "",false, false, true);
                break;
            case 4:
                LoginToast.showToast(host.getContext(), "执行使用QT登录请求开始",
                        false, "",false, false, true);
                break;
            case 5:
                LoginToast.showToast(host.getContext(), "执行使用短信校验码登录请求开始",
                        false, "",false, false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void doLogin(boolean isAuth, boolean silent) {
        // host must already be set, since both the toast and the dispatcher use its Context and
        // Intent.
        showLoginStart(loginParams);
        LoginDispatcher.startLogin(host.getContext(), host.getIntent(),
                loginParams, new SimpleLoginCallback() {
                    @Override
                    public void onLoginError(JSONObject data, Context activity) {
                        // Shows an error toast only when error_code is non-zero and no login
                        // cookie string is stored. A missing error_code or error_msg throws
                        // JSONException, which is only logged. Nothing is reported to the callback
                        // here.
                        if (data != null) {
                            try {
                                int errno = data.getInt("error_code");
                                if (errno != 0) {
                                    String cookieString = LoginCookieUtils.getCookieString();
                                    if (TextUtils.isEmpty(cookieString)) {
                                        String errMsg = data.getString("error_msg");
                                        showErrorToast(activity, errno, errMsg, true);
                                    }
                                }
                            } catch (JSONException e) {
                                LoginLog.logErrorWithThrowable("LoginReqToSdk", "show toast error!", e);
                            }
                        }
                    }

                    @Override
                    public void onLoginResult(String result, final Context context) {
                        super.onLoginResult(result, context);
                        handleLoginResult(context, getResult());
                    }

                    // getQtOk turns false only for an empty reply or a JSONException. Those two
                    // cases then report createErrorResult(true), which is inner_errno 4005 plus
                    // errno -1 added by notifyLoginFail. Every other path has already reported by
                    // then.
                    private void handleLoginResult(final Context activity, final String result) {
                        boolean getQtOk = true;
                        if (!TextUtils.isEmpty(result)) {
                            LoginLog.logInfo("LoginReqToSdk", new Object[]{"LoginReqToSdk login result=" + result});
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                // A reply without errno counts as -1 and takes the failure branch.
                                int errno = resultJson.optInt("errno", -1);
                                if (errno == 0) {
                                    JSONObject users = resultJson
                                            .optJSONObject("user");
                                    // The qid is saved only when the user object exists and
                                    // contains it.
                                    if (users != null && users.has("qid")) {
                                        String qid = users.getString("qid");
                                        LoginCookieUtils.saveQid(activity, qid);
                                    }

                                    // The display name falls back to username when nickname is
                                    // empty, so in that case CookieManager2 also receives the
                                    // username as the nickname.
                                    String nickname = JsonUtils.getJsonString(
                                            users, "nickname");
                                    if (TextUtils.isEmpty(nickname)) {
                                        nickname = JsonUtils.getJsonString(users,
                                                "username");
                                    }
                                    String username = JsonUtils.getJsonString(
                                            users, "username");

                                    if (!TextUtils.isEmpty(username)) {
                                        CookieManager2.setUsername(username);
                                    }
                                    if (!TextUtils.isEmpty(nickname)) {
                                        CookieManager2.setNickname(nickname);
                                    }

                                    // qoauth_token is a string that holds JSON. Only when it
                                    // parses and contains access_token is the wrapped {errno:0,
                                    // data, server_code} result delivered and the method left. A
                                    // parse failure is logged and, like a token without
                                    // access_token, falls through to notifyLogin with the whole
                                    // reply.
                                    String accessTokenObj = JsonUtils.getJsonString(users, "qoauth_token");
                                    CommonLog.debug("LoginReqToSdk", "accessToken empty=" + TextUtils.isEmpty(accessTokenObj));

                                    if (!TextUtils.isEmpty(accessTokenObj)) {
                                        // The success toast appears as soon as a token string
                                        // exists, before it is known to parse.
                                        showLoginResult(loginParams, true);
                                        CommonLog.debug("LoginReqToSdk", "accessTokenObj不是空");
                                        try {
                                            JSONObject tokenObject = new JSONObject(accessTokenObj);
                                            String serverCode = tokenObject.optString("server_code", "");
                                            if (tokenObject.has("access_token")) {
                                                JSONObject operationResult = new JSONObject();
                                                operationResult.put("errno", 0);
                                                operationResult.put("data", tokenObject);
                                                operationResult.put("server_code", serverCode);

                                                CommonLog.debug("LoginReqToSdk", "accessTokenObj不是空,通知结果");

                                                deliverWithDelay(operationResult);

                                                // Returning here skips the notifyLogin below, so
                                                // only one report goes out.
                                                return;
                                            }
                                        } catch (Exception e) {
                                            CommonLog.error("LoginReqToSdk",
                                                    "handle s Token Result error!", e);
                                        }
                                    }
                                    // Reached with errno 0 but no usable token; the raw reply,
                                    // including errno 0 and the user object, becomes the result.
                                    notifyLogin(resultJson);
                                } else {
                                    // A QT login (type 4) with a positive errno marks the host
                                    // busy before the failure is reported.
                                    if (loginParams.getLoginType() == 4 && errno > 0) {
                                        host.setBusy(true);
                                    }
                                    // An existing errno is kept. A reply that lacked one gets -1,
                                    // the same value optInt used above.
                                    notifyLoginFail(resultJson);
                                    // 错误码5010、5011使用静默方式提示
                                    if (errno == 5010 || errno == 5011) {
                                        showLoginFailureSilently(loginParams, "" + errno);
                                    } else {
                                        showLoginFailure(loginParams, "" + errno);
                                    }
                                }
                            } catch (JSONException e) {
                                // Catches a reply that is not valid JSON, and JSON errors raised
                                // inside the branches above.
                                LoginLog.logErrorWithThrowable("LoginReqToSdk", "handle login res error!", e);
                                showLoginFailure(loginParams, "handle login res error!");
                                getQtOk = false;
                            }
                        } else {
                            // An empty reply sets the host's login result to true, shows a toast,
                            // and is reported as the generic failure below.
                            getQtOk = false;
                            host.setLoginResult(true);
                            showLoginFailure(loginParams, "network login res error!");
                        }

                        if (!getQtOk) {
                            LoginLog.logInfo("LoginReqToSdk", new Object[]{"get qt failed in sdk req"});
                            JSONObject operationResult = createErrorResult(true);
                            notifyLoginFail(operationResult);
                        }

                    }
                }, silent);
    }

    @Override
    protected void onFinish() {
        // Called from notifyLogin after each report, so every report closes the host's login.
        host.finishLogin();
    }
}
