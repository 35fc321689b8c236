/*
 * Static entry point for encrypted GET and POST: adds nonce and client type, has HttpCrypto build
 * the request with a fresh key, sends it through a shared HttpAgent, and decrypts the reply into
 * an HttpResult. The agent is created from the first Context passed in and reused afterwards.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.model.HttpCrypto;
import com.qihoo.gamecenter.sdk.common.net.model.HttpResult;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    private static HttpUtils instance;

    private static HttpAgent agent;

    public static HttpResult get(Context context, String url, Map map,String cookies, boolean encrypt){
        if (url == null)
            return null;
       
        // Copies the caller's map so the added common parameters never alter it; caller keys go in
        // first, so nonce and clienttype override them.
        HashMap postMap = new HashMap();
        if (map != null)
            postMap.putAll(map);
        addCommonParams(postMap);
        String encode = HttpCrypto.createKey();
        url = HttpCrypto.buildGetUrl(url, postMap, null, null, encode);
        // The key is still used to build the URL; clearing it only keeps it from the agent and
        // skips decryption.
        if (!encrypt)
            encode = "";
        
        if (agent == null)
            agent = HttpAgentImpl.getInstance(context);
        
        String result = agent.get(url,encode,cookies );
        if (encrypt && !TextUtils.isEmpty(encode))
            result = HttpCrypto.decrypt(result, encode);
        
        CommonLog.debug("HttpUtils", (new StringBuilder("Http get result = ")).append(result).toString());
        // A null reply yields null rather than an HttpResult; url on the result holds the final
        // built URL.
        if (result == null)
            return null;
        HttpResult httpResult = new HttpResult(result);
        httpResult.url = url;
        
        return httpResult;
    }

    public static HttpResult post(Context context, String url, Map params, Map filePaths,String cookie){
        if (url == null)
            return null;
        HashMap paramsMap = new HashMap();
        // Here the common parameters go in first, so a caller's nonce or clienttype overrides
        // them, unlike in get.
        addCommonParams(paramsMap);
        if (params != null)
            paramsMap.putAll(params);
        
        HashMap files = new HashMap();
        if (filePaths != null)
            files.putAll(filePaths);
        String encode = HttpCrypto.createKey();
        HashMap killAllMap = HttpCrypto.buildPostParams(url, paramsMap, files, null, encode);
        String sid = null;
        // 两项结果：第一项为请求地址，最后一项为签名
        if (killAllMap != null && 2 == killAllMap.size()) {
            Iterator iterator = killAllMap.entrySet().iterator();
            
            while(iterator.hasNext()){
            	java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                String type = (String)entry.getKey();
                String m = (String)entry.getValue();
                if(iterator.hasNext()){
                	url = m;
                }else{
                	sid = m;
                }
            }
        }
        HashMap postMap = new HashMap();
        postMap.put("signid", sid);
        if (filePaths != null)
            postMap.putAll(filePaths);
        
        if (agent == null)
            agent = HttpAgentImpl.getInstance(context);
        String result = agent.post(postMap, url, encode, cookie);
        // Unlike get, the reply is always decrypted with the key.
        result = HttpCrypto.decrypt(result, encode);
        CommonLog.debug("HttpUtils", new StringBuilder("Http post result = ").append(result).toString());
        if (result == null)
            return null;
        HttpResult httpResult = new HttpResult(result);
        httpResult.url = url;
        return httpResult;
    }

    public static void addCommonParams(HashMap map){
        if (map == null){
            map = new HashMap();
        }
        map.put("nonce", HttpCrypto.createNonce());
        map.put("clienttype", "SDK");
    }
}
