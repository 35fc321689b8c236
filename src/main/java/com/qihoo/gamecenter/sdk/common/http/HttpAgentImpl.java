/*
 * Lazily created singleton HttpAgent that runs each call on a new HttpExecutor bound to the
 * Context captured at first creation. A non-empty cookie string is split on semicolons and
 * installed on that executor before the request.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

public class HttpAgentImpl implements HttpAgent {
    private static HttpAgent instance;
    private Context context;
    private HttpAgentImpl(Context context) {
        this.context = context;
    }

    private static String TAG = HttpAgentImpl.class.getSimpleName();
    public synchronized static HttpAgent getInstance(Context context) {
        // Only the first Context is kept; contexts passed by later callers are ignored.
        if (instance == null){
            instance = new HttpAgentImpl(context);
        }
        return instance;
    }

    @Override
    public String get(String url, String encode, String cookie) {
        HttpExecutor executor = new HttpExecutor(context);
        if (!TextUtils.isEmpty(cookie))
			executor.setCookies(parseCookieArray(cookie));
        return executor.syncGet4(url, encode);
    }
    
    public static String[] parseCookieArray(String cookie)
	{
		CommonLog.debug(TAG, "parseLoginCookie2Array cookie="+cookie);
		
		return splitCookies(cookie);
	}
    
    public  static String[] splitCookies(String localCookie)
	{		
    	String[] cookieArray = null;
        if (!TextUtils.isEmpty(localCookie)) {
        	// A null or empty string returns null; otherwise one trailing semicolon is removed and
        	// the rest is split, e.g. "a=1; b=2;" gives ["a=1", " b=2"] with the space kept.
        	if(localCookie.endsWith(";"))
        	{
        		localCookie=localCookie.substring(0, localCookie.length()-1);
        	}
        	cookieArray = localCookie.split(";");
        }
        if (cookieArray != null)
		{
			if (CommonLog.isDebug())
			{

				for (String remoteCookie : cookieArray)
				{
					CommonLog.debug(TAG, "getCookieArray remoteCookie=",
							remoteCookie);
				}
			}
		}
        return cookieArray;
	}
    
    @Override
    public String post(HashMap postMap, String url, String encode, String cookie) {
        HttpExecutor executor = new HttpExecutor(context);
        if (!TextUtils.isEmpty(cookie))
			executor.setCookies(parseCookieArray(cookie));
        // A null map becomes an empty one before syncPost5.
        if (postMap == null)
            postMap = new HashMap();
        return executor.syncPost5(url, postMap, encode);
    }
}
