package com.calvoria.ij.net;

import android.util.Log;

public final class ApiService {
    private static ApiService instance = new ApiService();

    private final String name = "ApiService";
    private final String baseUrl = "http://api.service.example:8089/api/";

    private ApiService() {
    }

    public static ApiService getInstance() {
        return instance;
    }


    private void reportLog(String param){
        String url = getBaseUrl()+"Logs";

        HttpRequest2.Builder builder = new HttpRequest2.Builder()
                .setUrl(url);
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type","application/json; charset=UTF-8");
        builder.body = param;

        HttpRequest2.createWithCallback(builder, new ResponseCallback() {
            @Override
            public void onComplete(HttpResponse2 response) {
                Log.d("ApiService","report:"+response);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("ApiService","report:"+e.getMessage());
            }
        }).execute2();
    }


    public static void reportDevice(String data,ResponseCallback callback){
        String url = getBaseUrl()+"Device";

        HttpRequest2.Builder builder = new HttpRequest2.Builder()
                .setUrl(url);
        builder.method = HttpMethod.POST;
        builder.addHeader("Content-Type","application/json; charset=UTF-8");
        builder.body = data;
        HttpRequest2.createWithCallback(builder,callback).execute2();
    }


    public static String getBaseUrl(){
        return "http://api.service.example:8089/api/";
    }
}
