/*
 * Wraps android.util.Log and appends a fixed suffix to every tag. warn and debug write only when
 * ADShow.isDebug() is true, info always writes, and error both logs and posts the message to a
 * remote log server.
 */
package com.calvoria.ij.util;

import android.os.Build;
import android.util.Log;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.net.HttpMethod;
import com.calvoria.ij.net.HttpRequest2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class RemoteLogger {
    public static void warn(String tag, String msg) {
        if (ADShow.isDebug())
            Log.w(tag + "1.1.8", msg);
    }

    public static void debug(String tag, String msg) {
        if (ADShow.isDebug())
            Log.d(tag + "1.1.8", msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag + "1.1.8", msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag + "1.1.8", msg, throwable);
        // The tag, the suffix, a ">>" separator, the message and the throwable's string form are
        // joined into one line; a null throwable appends "null".
        uploadLog(tag + "1.1.8>>" + msg + throwable);
    }

    /**
     * Builds a JSON body holding the medium code, the device serial, the message and a local
     * timestamp in yyyy-MM-dd HH:mm:ss form. It POSTs this to LOG_SERVER + "/api/Logs" on a new
     * thread so the caller never blocks. Any exception is printed and the upload is dropped.
     */
    private static void uploadLog(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("MediumCode", ADShow.MediumCode);
                    jsonObject.put("serial_no", Build.SERIAL);
                    jsonObject.put("Description", message);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = simpleDateFormat.format(new Date());
                    jsonObject.put("LogTime", date);
                    ApiService apiService = ApiService.getInstance();
                    String os = jsonObject.toString();
                    HttpRequest2.Builder request = new HttpRequest2.Builder().setUrl(ApiService.LOG_SERVER + "/api/Logs");
                    // The method and body are assigned directly as builder fields, while the URL
                    // and header go through setters.
                    request.method = HttpMethod.POST;
                    HttpRequest2.Builder jsonRequest = request.addHeader("Content-Type", "application/json; charset=UTF-8");
                    jsonRequest.body = os;
                    // The response is handled by ApiService's logCallback.
                    HttpRequest2.createWithCallback(jsonRequest, apiService.logCallback).execute2();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }).start();
    }
}
