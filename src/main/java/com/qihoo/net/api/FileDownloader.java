/*
 * Downloads a URL synchronously, writes the body to a local path and reports only success or
 * failure. download builds a GET on its own client holder and runs it on the calling thread.
 * saveBody then copies the stream to the file and closes both streams.
 */
package com.qihoo.net.api;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

public class FileDownloader {

    /**
     * A separate holder from the API handlers, so downloads use their own client, although the
     * static cacheDir is shared with them.
     */
    private static final OkHttpHolder okHttpHolder = new OkHttpHolder();

    /**
     * Blocks until the transfer ends, so it must run off the main thread. Any exception, including
     * one from a malformed URL, yields false.
     */
    public static boolean download(String url, String savePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && okHttpHolder.getClient() != null) {
            try {
                Request request = new Request.Builder()
                .url(ServerConfig.redirect(url))
                .build();
                Call call = okHttpHolder.getClient().newCall(request);
                if (call == null) {
                    return false;
                }
                Response response = call.execute();
                result = saveBody(response, savePath);
                // Closed after saveBody, which closes only the byte stream.
                response.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static boolean saveBody(Response response, String savePath) {
        boolean failure = false;
        boolean result = false;
        if (response == null || TextUtils.isEmpty(savePath)) {
            return result;
        }
        byte[] buff = new byte[1024 * 10];

        InputStream is = null;
        FileOutputStream output = null;

        try {
            ResponseBody responseBody = response.body();
            // isSuccessful limits this to 2xx status codes. Any other status, or a missing body,
            // is a failure.
            if (responseBody != null && response.isSuccessful()) {
                long total = responseBody.contentLength();
                // Only an explicit zero length fails. An unknown length of -1 still downloads.
                if (total == 0) {
                    failure = true;
                } else {
                    is = responseBody.byteStream();
                    if (is != null) {
                        File f = new File(savePath);
                        output = new FileOutputStream(f);

                        long sum = 0;
                        int len;
                        int scaledProgress = 0;
                        int tempProgress;
                        while ((len = is.read(buff)) != -1) {
                            output.write(buff, 0, len);
                            sum += len;
                            // Percent of bytes written so far: 5120 of 10240 gives 50.
                            tempProgress = (int) ((sum * 1.0f / total) * 100);
                            if (scaledProgress != tempProgress) {
                                scaledProgress = tempProgress;
                            }
                        }
                        output.flush();
                    } else {
                        failure = true;
                    }
                }
            } else {
                failure = true;
            }
        } catch (Exception e) {
            failure = true;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
        // result is used only by the early return; every other path reports !failure.
        return !failure;
    }
}
