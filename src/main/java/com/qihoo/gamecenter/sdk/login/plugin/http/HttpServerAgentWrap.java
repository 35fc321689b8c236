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
    public static String requestUrl( Context paramContext, String paramString)
    {
        return requestUrlWithParam( paramContext,  paramString, null);
    }

    public static String requestUrlWithParam(final Context context, String url, String params)
    {
        return checkResponse(context, url, HttpImageAgentImpl.getInstance(context).postForm(url, params), true);
    }

    public static String requestUrlWithParams( Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4)
    {
        String  res = HttpImageAgentImpl.getInstance(paramContext).uploadHeadshot( paramString1, paramString2, paramString3);
        if (!TextUtils.isEmpty(res)) {
            res = ResponseConverter.convert(paramString1,res);
        }
        return checkResponse(paramContext, paramString1, res, false);
    }

    public static String requestUrlList( Context paramContext, ArrayList paramArrayList, String paramString1, String paramString2)
    {
        String res =  HttpImageAgentImpl.getInstance(paramContext).postWithParams(paramArrayList, paramString1, paramString2);
        return  checkResponse( paramContext, paramString1, res, true);
    }

    public static String requestUrlListDefault( Context paramContext, ArrayList paramArrayList, String paramString1)
    {
        return  requestUrlList( paramContext, paramArrayList, paramString1, null);
    }

    public static String requestUrlWithIntFlag( Context paramContext, String paramString, int paramInt, boolean paramBoolean)
    {
        String res = HttpImageAgentImpl.getInstance(paramContext).fetchLoginInfo(paramString, paramInt, paramBoolean);
        return checkResponse( paramContext, paramString, res, false);
    }

    public static String requestUrlWithFlag( Context paramContext, String paramString, boolean paramBoolean)
    {

        String res = HttpImageAgentImpl.getInstance(paramContext).fetchScBitmap(paramString, paramBoolean);
        return checkResponse(paramContext, paramString, res, false);
    }

    // An error reply without content gets a content object with a negative errno; with
    // paramBoolean set only the content is returned.
    private static String checkResponse(final Context context, String paramString1, String res, boolean paramBoolean)
    {
        LoginLog.logInfo("Login.HttpServerAgentImplWrap", "checkRes Entry! url = ", paramString1, " res = ", res);
        try {
            JSONObject localJSONObject = new JSONObject(res);

            int errorCode = localJSONObject.getInt("error_code");
            final String errorMsg = localJSONObject.optString("error_msg", "");
            String content = localJSONObject.optString("content", "");
            if (TextUtils.isEmpty(content)) {
                int returnCode = 0;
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
                        localJSONObject.put("content", tempJson);
                        res = localJSONObject.toString();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (paramBoolean) {
                res = content;
            }
        } catch (Throwable ex) {
        }
        LoginLog.logInfo("Login.HttpServerAgentImplWrap", "final res = ", res);
        return res;
    }


}
