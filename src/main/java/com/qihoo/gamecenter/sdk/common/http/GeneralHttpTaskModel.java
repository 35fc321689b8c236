/*
 * Builds the standard request parameters for a Context, sends a GET through HttpUtils and passes
 * results to an HttpTaskCallback. request checks its inputs, merges the caller's parameters over
 * the base set from buildBaseParams and returns the HttpResult directly. deliverResult is what
 * HttpRequestTask calls on its model once a background request ends. The enabled flag is passed to
 * HttpUtils.get as its encrypt argument.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.model.BaseHttpTaskModel;
import com.qihoo.gamecenter.sdk.common.net.model.HttpResult;
import com.qihoo.gamecenter.sdk.common.net.model.HttpTaskCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 通用HTTP Model
 * 
 */
public class GeneralHttpTaskModel extends BaseHttpTaskModel
{
    /** TAG for print log */
    private static String tag= GeneralHttpTaskModel.class.getSimpleName();
    
    /** context for task*/
    protected Context context=null;    
    /** callback for task*/
    protected HttpTaskCallback callback=null;
    /** http task */
    protected HttpRequestTask httpTask=null;
    /** 是否对请求加密、对结果解密 */
    protected boolean enabled=true;

    public GeneralHttpTaskModel(Context context, HttpTaskCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

	/**
	 * 通知callback请求结果
	 */
	@Override
	public void deliverResult(HttpResult result) 
	{
		if (callback != null) 
		{
			callback.onResult(result);
		} 
		// The callback is invoked only when non-null, and a null result is still handed to it; the
		// log records both facts.
		CommonLog.debug(tag, "mCallback is null:", this.callback  == null,
                "  result:", result != null? result.content :" Invalid result error,OkHttpResult is null object.");
	}
	
    /** 区别网络请求使用不同的加密或者解密方式 ，默认加密或者解密*/
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

	/**
     * 自定义网络请求操作，定义url和map函数来启动GET请求网络数据
     * 
     * @param url 网络请求url
     * @param map 请求参数
     * @param arg2 cookie
     */
	public HttpResult request(String url,HashMap map,String arg2) {
		 // Throws a checked Exception without declaring it, via rethrowUnchecked, so a null
		 // context or an empty url surfaces as an exception from this method; arg2 is passed on as
		 // the cookie string.
		 if (context == null)
	        {
	            Exception e = new Exception("context can not be empty,pls check again.");
	            CommonLog.error(tag, e);
	            throw rethrowUnchecked(e);
	        }

	        if (TextUtils.isEmpty(url))
	        {
	            Exception e = new Exception("http url can not be empty,pls check again.");
	            CommonLog.error(tag, e);
	            throw rethrowUnchecked(e);
	        }

	        CommonLog.debug(tag, "URL:" + url);

	        // Caller entries override base entries with the same key; a null or empty map yields
	        // only the base parameters.
	        map = buildParams(map);
	        
			
			return HttpUtils.get(context, url, map,arg2, enabled);
		
		}
	/**
     * 参数构建
     * 
     * @param map 参数列表
     * 
     * @return 参数构建
     */
    private HashMap buildParams(HashMap map)
    {
        if (context == null)
        {
            return null;
        }

        // buildBaseParams creates a new map on each call, so putting the caller's entries into it
        // leaves the caller's map unchanged.
        HashMap baseParams = buildBaseParams(context);

        // 切记这里处理入参得方式
        if (map != null && map.size() > 0)
        {
            baseParams.putAll(map);
        }
        if (CommonLog.isDebug())
        {
            logParams(baseParams);
        }
        return baseParams;
    }
    
    /**
     * Overridable source of the parameters sent with every request from this model. The m1 and m2
     * lookups are wrapped, so a Throwable from either only skips the entries not yet put; the
     * remaining entries are added regardless.
     */
    protected HashMap buildBaseParams(Context context)
    {
        if (context == null)
        {
            return null;
        }
        HashMap params = new HashMap();
        
        // add other params
        try {
			params.put("m1", AppInfo.getM1(context));
			CommonLog.debug(tag, "m1 = " + AppInfo.getM1(context));
			
			params.put("m2", AppInfo.getM2(context));
			CommonLog.debug(tag, "m2 = " + AppInfo.getM2(context));
		} catch (Throwable e) {
			CommonLog.error(tag, e);
		}
		params.put("nt", String.valueOf(AppInfo.getNetworkType(context)));
		CommonLog.debug(tag, "nt = " + String.valueOf(AppInfo.getNetworkType(context)));
		params.put("appkey",AppInfo.getAppKey(context));
		CommonLog.debug(tag, "appkey = " + AppInfo.getAppKey(context));
		params.put("sdkver", AppInfo.getSdkVersion() + "");
		params.put("pname", context.getPackageName());
		params.put("os", android.os.Build.VERSION.RELEASE);
		params.put("model", android.os.Build.MODEL);
		// Reads the channel from the field context rather than the parameter; both are the same
		// object when called from buildParams.
		params.put("channel", AppInfo.getChannel(this.context));
		CommonLog.debug(tag, "channel = " + AppInfo.getChannel(this.context));
        return params;
    }
    
    private void logParams(HashMap map)
    {
        if (map == null)
        {
            CommonLog.debug(tag, "map object is null. ");
            return;
        }
        String key = "";
        String val = "";
        
        for (Iterator it = map.keySet().iterator(); it.hasNext();)
        {
            key = (String) it.next();
            if (!TextUtils.isEmpty(key))
            {
                val = (String) map.get(key);
            }           
            CommonLog.debug(tag, "[key:" + key + ",  val:" + val + "] ");                        
        }
    } 

    /** 不声明受检异常而直接抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the compiler accepts throwing a
        // checked exception without a throws clause; the return type lets callers write throw
        // rethrowUnchecked(e) to end a branch.
        throw (T) thrown;
    }

}
