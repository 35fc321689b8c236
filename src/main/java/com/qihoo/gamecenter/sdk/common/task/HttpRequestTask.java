/*
 * Runs one HTTP request in the background and reports it to a Callback2 on the UI thread.
 * Subclasses supply the request: getUrl plus buildParams for a POST form, or buildUrl for a GET,
 * and both are executed through HttpExecutor with extraParam. The reply is read as an envelope of
 * error_code, error_msg and content. Non-zero codes are shown as an error, session-ending content
 * codes open the container activity and clear cookies, and parseContent converts content before
 * the callback gets it. The context is held weakly for building and toasts, and strongly in
 * appContext for the launch and cookie step.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.validate.CookieManager2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask extends AsyncTask<String, String, String> {
    /**
     * The garbage collector clears this once the context is gone; the request is then skipped and
     * toasts are not shown.
     */
    private WeakReference contextRef;
    private Callback2 callback;
    private boolean usePost;
    private HttpExecutor httpClient;
    private Context appContext;
    protected String extraParam = null;

    /**
     * content is whatever parseContent returned, or null when the reply has no content object or
     * failed to parse.
     */
    public interface Callback2<T> {
        void onComplete(int rc, String msg, T content);
    }

    public HttpRequestTask(Context context, Callback2 callback, boolean usePost) {
        this.contextRef = new WeakReference(context);
        this.callback = callback;
        this.usePost = usePost;
        this.httpClient = HttpExecutor.getInstance(context);
        this.appContext = context;
    }

    private Context getContext() {
        if(contextRef != null) {
            return (Context) contextRef.get();
        }
        return null;
    }

    @Override
    protected String doInBackground(String... strings) {
        return requestInBackground(strings);
    }

    /**
     * Every path that cannot send a request falls through to a local error envelope: a collected
     * context, an empty URL, or a null params map. For example, a POST whose buildParams returns
     * null yields an envelope with error_code -1.
     */
    protected String requestInBackground(String... strings) {
        Context context = getContext();
        String url = null;
        if(context != null) {
            if(usePost) {
                CommonLog.error("HttpAsyncTask", "doInBackground......" );
                url = getUrl();

                Map params = buildParams(context, strings);
                ArrayList<NameValuePair> postParams = toNameValuePairs(params);

                if(!TextUtils.isEmpty(url) && postParams != null) {
                    return httpClient.postForm(url, postParams, extraParam);
                }
            } else {
                url = buildUrl(context, strings);
                if(!TextUtils.isEmpty(url)) {
                    return httpClient.get(url, extraParam);
                }
            }
        }

        // Returns null only if building this JSON throws.
        try {
            return new JSONObject().put("error_code", -1)
                    .put("error_msg", "Context or URL or Post Params ERROR")
                    .toString();
        } catch (JSONException e) {
            CommonLog.error("HttpAsyncTask", e.toString());
        }
        return null;
    }

    protected abstract String getUrl();

    protected abstract String buildUrl(Context context, String... strings);

    protected abstract Object parseContent(JSONObject jsonObject);

    protected abstract Map buildParams(Context context, String... strings);

    @Override
    protected void onPostExecute(String result) {
        onResponse(result);
    }

    /**
     * Dropping the callback makes notifyCallback a no-op, so a cancelled task never reports.
     */
    @Override
    protected void onCancelled() {
        CommonLog.debug("HttpAsyncTask", "onCancelled=" );

        callback = null;
        super.onCancelled();
    }


    protected void onResponse(String result) {
        CommonLog.debug("HttpAsyncTask", "onPostExecute=" ,result );

        if(!isCancelled()) {
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws when error_code is missing, and the catch below turns that into a
                // -1 parse-error report; a null result fails the same way through the Throwable
                // catch.
                int error_code = json.getInt("error_code");
                String error_msg = json.optString("error_msg");
                // Uses the weak context, so no toast appears once it is collected.
                showError(getContext(), error_code, error_msg);
                JSONObject content = json.optJSONObject("content");
                if(content != null){
                    int inittype = content.optInt("error_code",-1);
                    // These codes end the login session: open the container activity (the login) and clear
                    // the cookies; the caller still hears the reply below
                    if( inittype == 4010201 || inittype == 4010202 ||
                        inittype == 4009911 || inittype == 4009912 || 
                        inittype == 4009914 || inittype == 4009913) {
                        // Collapses each group to one action code: 4010202 is sent as 4010201, and
                        // 4009912 to 4009914 are sent as 4009911.
                        if(inittype == 4010201 || inittype ==4010202){
                            inittype =4010201;
                        }
                        else if(inittype == 4009911 || inittype == 4009912 || 
                                inittype == 4009914 || inittype == 4009913){
                            inittype =4009911;
                        }
                        // The activity is started only from an Activity context, and SINGLE_TOP
                        // reuses the container if it is already on top; cookies are cleared either
                        // way.
                        if(appContext instanceof Activity) {
                            Intent intent = new Intent();
                            intent.putExtra("action_code", inittype);
                            intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClassName(
                                    appContext,"com.qihoo.gamecenter.sdk.activity.ContainerActivity"
                                    );
                            appContext.startActivity(intent);
                        }

                        CommonLog.debug("logout_from_apk", "接受到异常退出登录网络返回");
                        CookieManager2.clearCookies(appContext);
                    }
                }

                
                if(content != null) {
                    // Exceptions from a subclass's parseContent land in the Throwable catch and
                    // are reported as a parse error.
                    notifyCallback(error_code, error_msg, parseContent(content));
                } else {
                    notifyCallback(error_code, error_msg, null);
                }
            } catch (JSONException e) {
                CommonLog.error("HttpAsyncTask", e.toString());
                notifyCallback(-1, "JSON PARSE ERROR!!!", null);
            } catch (Throwable e) {
                CommonLog.error("HttpAsyncTask", e.toString());
                notifyCallback(-1, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    /**
     * Clears the callback after the first call, so a result is delivered at most once.
     */
    private void notifyCallback(int rc, String msg, Object data) {
        if(callback != null) {
            callback.onComplete(rc, msg, data);
            callback = null;
        }
    }

    private void showError(Context context, int rc, String msg) {
        if(context != null && rc != 0) {
            if(!TextUtils.isEmpty(msg)) {
                AppInfo.showError(context, rc, msg, false);
            }
        }
    }

    /**
     * Keeps only entries whose key and value are non-empty, e.g. {a=1, b=} gives just a=1. Keys
     * and values are cast to String, so other types throw ClassCastException on the worker thread.
     */
    private ArrayList<NameValuePair> toNameValuePairs(Map params) {
        if(params == null) return null;
        ArrayList<NameValuePair> list = new ArrayList();
        Set<Map.Entry> entrySet = params.entrySet();
        for (Map.Entry entry : entrySet) {
            if(entry != null) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    list.add(new BasicNameValuePair(key, value));
                }
            }
        }
        return list;
    }

    /**
     * Returns false by default; subclasses may override it.
     */
    protected boolean shouldRetry() {
        return false;
    }

    /**
     * Returns null for a null array or an out-of-range index, e.g. getArgAt(2, "x", "y").
     */
    protected String getArgAt(int index, String... strings) {
        if(strings != null && strings.length > index && index >= 0) {
            return strings[index];
        }
        return null;
    }
}
