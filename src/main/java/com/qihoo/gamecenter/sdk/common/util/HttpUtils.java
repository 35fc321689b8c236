/*
 * Sends a text POST over HttpURLConnection and returns the status and body together in an
 * HttpResult. post opens the connection and writes the body. It then reads the status and drains
 * either the success stream or the error stream through convertStreamToString. Any failure leaves
 * statusCode at -1, so -1 is the single signal that no usable response came back.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Starts with status -1 and an empty body, which is what a caller sees when no status was
     * read.
     */
    public static class HttpResult {
        public int statusCode = -1;
        public String body = "";
    }

    private static String TAG = "QHttp";

    private static String convertStreamToString(InputStream is) {
        String retString = "";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips line terminators, so a body made of the two lines "a" and "b" comes
            // back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            retString = sb.toString();
        } catch (Exception e) {
            // A null stream makes the reader constructor throw, which lands here and yields an
            // empty string; read errors on a real stream are rethrown as unchecked.
            if (is != null) {
                throw new RuntimeException(e);
            }
        }
        return retString;
    }

    public static HttpResult post(String url, String postBody) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();

            conn.setConnectTimeout(3000);
            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            conn.setReadTimeout(3000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new BufferedOutputStream(os)));
            bw.write(postBody);
            bw.flush();

            int code = conn.getResponseCode(); 
            // getResponseCode gives -1 when the reply is not valid HTTP; the result then keeps
            // statusCode -1 and an empty body.
            if (code == -1) { 
                result.body = "";
                return result;
            } else { 
                CommonLog.debug(TAG, "ex: statusCode" + code);
                result.statusCode = code;
            }

            InputStream is;
            String retString = "";
            try {
                // Only 200, 201 and 202 read the normal stream. Any other code, such as 404, reads
                // the error stream, which may be null and then gives an empty body.
                if (code == HttpURLConnection.HTTP_OK 
                		|| code == HttpURLConnection.HTTP_CREATED
                		|| code == HttpURLConnection.HTTP_ACCEPTED) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }
                CommonLog.debug(TAG, "ex: is:" + is);
                retString = convertStreamToString(is);
                CommonLog.debug(TAG, "result:" + retString);
            } catch (Exception e) {
                e.printStackTrace();
                CommonLog.debug(TAG, "ex: " + e.toString());
                // The status is reset to -1 even though one was received, so a failed body read
                // looks the same as a failed connection.
                result.statusCode = -1;
            }
            result.body = retString;

        } catch (Exception e) {
            CommonLog.debug(TAG, "ex: " + e.toString());
            result.statusCode = -1;
            result.body = "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }
}
