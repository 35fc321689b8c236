/*
 * Sends JSON POST reports through HttpRequest2's asynchronous path, with the host read from the
 * system property "mmm.server" when the class loads. The single instance carries the log callback.
 * reportDevice and getBaseUrl are static and read SERVER on each call.
 */
package com.calvoria.ij.net;

import android.util.Log;

public final class ApiService {
    private static ApiService instance = new ApiService();

    private final String name = "ApiService";
    private final String baseUrl = "http://api.service.example:8089/api/";

    /** The SDK server (device report); the system property "mmm.server" points it at another host. */
    public static String SERVER = System.getProperty("mmm.server", "http://api.service.example:8089");
    /** The SDK log server that RemoteLogger posts to; "mmm.server" points it elsewhere too. */
    public static String LOG_SERVER = System.getProperty("mmm.server", "http://api.adsdk.example:8089");

    /**
     * Only logs the outcome, and it runs on the main thread after RequestTask finishes.
     */
    public final ResponseCallback logCallback = new ResponseCallback() {
        @Override
        public void onComplete(HttpResponse2 response) {
            Log.d("ApiService","report:"+response);
        }

        @Override
        public void onError(Throwable e) {
            Log.e("ApiService","report:"+e.getMessage());
        }
    };

    private ApiService() {
    }

    public static ApiService getInstance() {
        return instance;
    }


    /**
     * Posts the given JSON text to the base URL plus Logs and reports the result through
     * logCallback.
     */
    private void reportLog(String param){
        String url = getBaseUrl()+"Logs";

        HttpRequest2.Builder builder = new HttpRequest2.Builder()
                .setUrl(url);
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type","application/json; charset=UTF-8");
        builder.body = param;

        HttpRequest2.createWithCallback(builder, logCallback).execute2();
    }


    /**
     * The caller's callback gets onComplete for any HTTP status, including 4xx and 5xx, and gets
     * onError only for failures with no reply.
     */
    public static void reportDevice(String data,ResponseCallback callback){
        String url = getBaseUrl()+"Device";

        HttpRequest2.Builder builder = new HttpRequest2.Builder()
                .setUrl(url);
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type","application/json; charset=UTF-8");
        builder.body = data;
        HttpRequest2.createWithCallback(builder,callback).execute2();
    }


    /**
     * Built from SERVER at call time, so reassigning SERVER redirects later requests. When the
     * property is set, SERVER and LOG_SERVER share its value.
     */
    public static String getBaseUrl(){
        return SERVER + "/api/";
    }
}
