package com.ij.f.d.response;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ij.fad.data.TotalReport;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad servers' client: FAD and KS ad requests (answered on the main thread), tracking GETs of
 * the URLs an ad carries, and the download, event and usage reports.
 */
public final class AdManager {
    /** Address of the FAD and KS ad servers; the system property "mmm.server" points it elsewhere. */
    public static String SERVER = System.getProperty("mmm.server", "http://localhost:8360");
    private static final String TAG = "AdManager";
    private static AdManager instance;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Asks the FAD server for the ad of a slot. */
    public static AdRequest requestFad(String posId, AdListener listener) {
        return send(SERVER + "/fad/ad?posId=" + Uri.encode(posId), null, listener);
    }

    /** Posts a KS request (RequestMsgInfo and RuntimeInfo) to the KS server. */
    public static AdRequest requestKs(String json, AdListener listener) {
        return send(SERVER + "/ks/ad", json, listener);
    }

    private static AdRequest send(final String url, final String body, final AdListener listener) {
        final AdRequest request = new AdRequest();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    final Response2.Builder builder = new Response2.Builder();
                    HttpURLConnection connection = open(url, body);
                    builder.code = connection.getResponseCode();
                    builder.msg = connection.getResponseMessage();
                    builder.timestamp = String.valueOf(System.currentTimeMillis());
                    builder.body = read(builder.code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(new Response2(builder));
                        }
                    };
                } catch (final Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    };
                }
                final Runnable deliver = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!request.cancelled && listener != null) {
                            deliver.run();
                        }
                    }
                });
            }
        });
        return request;
    }

    private static HttpURLConnection open(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** GETs a URL in the background, for its side effect only. */
    private void hit(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url, null);
                    Log.d(TAG, connection.getResponseCode() + " " + url);
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "report failed: " + url, e);
                }
            }
        });
    }

    /** GETs a tracking URL of an ad (show, exposure, click, track). */
    public void reportTrack(Context context, String url) {
        hit(url);
    }

    /** A video event (399 start, 400 end) with the ad's report parameter. */
    public void reportEvent(Context context, String param, String code) {
        hit(SERVER + "/fad/event?code=" + code + "&param=" + Uri.encode(param));
    }

    /** An APK event of an ad: 30 start, 31 done, 32 installed, 33 paused, 34 resumed. */
    public void report(Context context, String adId, String code) {
        hit(SERVER + "/fad/download?code=" + code + "&adId=" + Uri.encode(adId));
    }

    /** Posts a usage report; called on a worker thread. */
    public void reportTotal(TotalReport report) {
        try {
            JSONObject json = new JSONObject();
            json.put("mediaCode", report.mediaCode);
            json.put("packageName", report.packageName);
            json.put("type", report.type);
            json.put("message", report.message);
            json.put("serialNo", report.serialNo);
            json.put("level", report.level);
            if (report.reportData != null) {
                JSONObject data = new JSONObject();
                data.put("mediaCode", report.reportData.mediaCode);
                data.put("channel", report.reportData.channel);
                data.put("serialNo", report.reportData.serialNo);
                json.put("reportData", data);
            }
            HttpURLConnection connection = open(SERVER + "/fad/report", json.toString());
            Log.d(TAG, "report " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "reportTotal failed", e);
        }
    }
}
