/*
 * Sends HTTP requests through the shared HttpImageAgentImpl instance and passes every reply
 * through checkResponse. checkResponse reads the reply as JSON with error_code, error_msg and
 * content. When content is empty and error_code is non-zero, it writes a content object with a
 * negative errno back into the reply. With error code 5 and an Activity context, it also shows
 * error_msg as a toast. Form and list posts return only the content. Upload and fetch calls return
 * the whole, possibly rewritten, JSON.
 */
package com.qihoo.gamecenter.sdk.login.plugin.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.response.ResponseConverter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class HttpServerAgentWrap
{
    public static String requestUrl( Context context, String url)
    {
        // Same as requestUrlWithParam with null params.
        return requestUrlWithParam( context,  url, null);
    }

    public static String requestUrlWithParam(final Context context, String url, String params)
    {
        return checkResponse(context, url, HttpImageAgentImpl.getInstance(context).postForm(url, params), true);
    }

    public static String requestUrlWithParams( Context context, String url, String filePath, String partName, String paramString4)
    {
        String  res = HttpImageAgentImpl.getInstance(context).uploadHeadshot( url, filePath, partName);
        // An empty or null reply skips ResponseConverter. checkResponse then returns it unchanged
        // because it cannot be parsed.
        if (!TextUtils.isEmpty(res)) {
            res = ResponseConverter.convert(url,res);
        }
        return checkResponse(context, url, res, false);
    }

    public static String requestUrlList( Context context, ArrayList params, String url, String key)
    {
        String res =  HttpImageAgentImpl.getInstance(context).postWithParams(params, url, key);
        return  checkResponse( context, url, res, true);
    }

    public static String requestUrlListDefault( Context context, ArrayList params, String url)
    {
        // Same as requestUrlList with a null key.
        return  requestUrlList( context, params, url, null);
    }

    public static String requestUrlWithIntFlag( Context context, String url, int mode, boolean trustAllCer)
    {
        String res = HttpImageAgentImpl.getInstance(context).fetchLoginInfo(url, mode, trustAllCer);
        return checkResponse( context, url, res, false);
    }

    public static String requestUrlWithFlag( Context context, String url, boolean trustAllCer)
    {

        String res = HttpImageAgentImpl.getInstance(context).fetchScBitmap(url, trustAllCer);
        return checkResponse(context, url, res, false);
    }

    // An error reply without content gets a content object with a negative errno; with
    // contentOnly set only the content is returned.
    private static String checkResponse(final Context context, String url, String res, boolean contentOnly)
    {
        LoginLog.logInfo("Login.HttpServerAgentImplWrap", "checkRes Entry! url = ", url, " res = ", res);
        try {
            JSONObject json = new JSONObject(res);

            // getInt throws when error_code is missing or not numeric. The outer catch then
            // returns the raw reply, even in content-only mode, because the content assignment is
            // skipped.
            int errorCode = json.getInt("error_code");
            final String errorMsg = json.optString("error_msg", "");
            String content = json.optString("content", "");
            // Only an empty content triggers the rewrite. A reply that has content passes through
            // untouched, whatever its error_code.
            if (TextUtils.isEmpty(content)) {
                int returnCode = 0;
                // runOnUiThread moves to the main thread. The Handler created there then waits 500
                // ms before showing the toast.
                if( 5 == errorCode && context instanceof Activity )
                {
                    ((Activity)context).runOnUiThread( new Runnable( )
                    {
                        public void run( )
                        {
                            new Handler( ).postDelayed( new Runnable( )
                            {
                                public void run( )
                                {
                                    ToastUtil.showToast( context, errorMsg );
                                }
                            }, 500L );
                        }
                    });

                }
                if (errorCode != 0) {
                    try {
                        // Error codes 2 to 6 become their negatives, and any other non-zero code
                        // becomes -1. For example, error_code 3 with error_msg "x" gives content
                        // {"errno":-3,"errmsg":"x"}.
                        if ( 2 == errorCode )
                        {
                            returnCode = -2;
                        }
                        else if( 3 == errorCode )
                        {
                            returnCode =  -3;
                        }
                        else if ( 4 == errorCode )
                        {
                            returnCode = -4;
                        }
                        else if ( 6 == errorCode )
                        {
                            returnCode = -6;
                        }
                        else if( 5 == errorCode )
                        {
                            returnCode =  -5;
                        } else {
                            returnCode =  -1;
                        }
                        JSONObject tempJson = new JSONObject();
                        tempJson.put("errno", returnCode);
                        tempJson.put("errmsg", errorMsg);
                        content = tempJson.toString();
                        // The full reply receives the nested object, while content keeps its
                        // string form for content-only callers.
                        json.put("content", tempJson);
                        res = json.toString();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // A successful reply with empty content returns an empty string here.
            if (contentOnly) {
                res = content;
            }
        } catch (Throwable ex) {
        }
        LoginLog.logInfo("Login.HttpServerAgentImplWrap", "final res = ", res);
        return res;
    }


}
