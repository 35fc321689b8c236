/*
 * Provides static helpers for HTTP responses. They read a stream fully into bytes or a string,
 * open an entity body with gzip decoding when the response declares it, collect Set-Cookie values,
 * and percent-encode the multi-byte characters of a URL. Each method with a try block sends its
 * throwable through rethrow, so checked exceptions escape unchanged without being declared.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public class HttpUtils {
    private static String TAG = "HttpHelper";

    /**
     * Reads in 1024-byte chunks until read returns 0 or -1, and leaves the stream open. Null input
     * gives null.
     */
    public static byte[] readBytes(InputStream input) {
        try {
            CommonLog.debug(TAG,"stream2String is = ", input == null ? "null":"yes");
            if (input == null) {
                return null;
            }

            byte[] bytes = new byte[1024];
            ByteArrayBuffer baf = new ByteArrayBuffer(0);

            int got = -1;
            while ( (got = input.read(bytes)) > 0) {
                baf.append(bytes, 0, got);
            }

            return baf.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String readUtf8(InputStream stream) {
        return readString(stream, "UTF-8");
    }

    /**
     * An empty charSet falls back to UTF-8 and a null stream gives null. An unknown charset name
     * throws UnsupportedEncodingException through rethrow.
     */
    public static String readString(InputStream stream, String charSet) {
        try {
            byte[] bytes = readBytes(stream);
            CommonLog.debug(TAG,"stream2String bytes's length = ",bytes == null ? 0 : bytes.length);
            if (TextUtils.isEmpty(charSet)) {
                charSet = "UTF-8";
            }
            return bytes == null ? null : new String(bytes, charSet);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Turns spaces into %20 and keeps each char that encodes to one byte in the default charset.
     * Every other char is URL-encoded as UTF-8. Example with a UTF-8 default: "a b/é" becomes
     * "a%20b/%C3%A9", while reserved ASCII such as & or ? is left as is.
     */
    public static String encodeUrl(String urlString) {
        try {
            CommonLog.debug(TAG,"encodeUrl = ",urlString);
            if (TextUtils.isEmpty(urlString)) {
                return null;
            }

            String encodedStr = urlString.replaceAll(" ", "%20");
            StringBuilder encodeBuffer = new StringBuilder();
            for (int i = 0; i < encodedStr.length(); ++i) {
                char c = encodedStr.charAt(i);
                String charStr = String.valueOf(c);
                byte[] bytesOfChar = charStr.getBytes();
                if (bytesOfChar != null && bytesOfChar.length > 0) {
                    if (bytesOfChar.length == 1) {
                        encodeBuffer.append(c);
                    } else {
                        encodeBuffer.append(URLEncoder.encode(new String(bytesOfChar), "UTF-8"));
                    }
                } else {
                    throw new UnsupportedEncodingException();
                }
            }
            return encodeBuffer.toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns one slot per Set-Cookie header, leaving a slot null when its value is empty. Returns
     * null when the response gives no header array.
     */
    public static String[] getCookies(HttpResponse response) {
        String[] cs = null;
        Header[] headers = response.getHeaders("set-cookie");
        if (headers != null) {
            int len = headers.length;
            cs = new String[len];
            for (int i = 0; i < len; ++i) {
                String cStr = headers[i].getValue();
                if (!TextUtils.isEmpty(cStr)) {
                    cs[i] = cStr;
                    CommonLog.debug(TAG, "getHttpCookie, cookie = ", cStr);
                }
            }
        }
        return cs;
    }

    /**
     * Returns the raw body stream, wrapped in GZIPInputStream when Content-Encoding mentions gzip.
     * A null entity gives null. The GZIPInputStream constructor reads the gzip header, so a bad
     * header throws here through rethrow.
     */
    public static InputStream getContentStream(HttpEntity entity) {
        try {
            InputStream inputStream = null;
            if (entity != null) {
                inputStream = entity.getContent();
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    String encoding = contentEncoding.getValue();
                    CommonLog.debug(TAG, "Content Encoding = ", encoding);
                    if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
            }
            return inputStream;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
