/*
 * Implements HttpAgent as one shared instance that mostly delegates to HttpExecutor, loading
 * CookieManager2's current cookies into the executor before every call. fetchLoginInfo and
 * fetchScBitmap supply their own response handlers, which turn redirects, headers and bodies into
 * JSON strings. uploadHeadshot instead builds its own SafeHttpClient multipart POST and releases
 * that client afterwards. A 200 response in fetchLoginInfo saves cookies, and the next call to any
 * executor-based method sends them. Exceptions caught here are logged, not rethrown, and usually
 * leave a null result.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CookieManager2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpImageAgentImpl implements HttpAgent {
    private static String TAG = "HttpImageAgentImpl";
    /**
     * Created on the first getInstance call and then reused, so every caller shares the Context
     * passed first.
     */
    private static HttpAgent instance;
    private Context context;

    /**
     * The synchronized method and the inner block lock the same class monitor, and that lock is
     * reentrant. Later calls ignore their context argument once the instance exists.
     */
    public static synchronized HttpAgent getInstance(Context context) {
        HttpAgent httpAgent;
        synchronized (HttpImageAgentImpl.class) {
            if (instance == null) {
                instance = new HttpImageAgentImpl(context);
            }
            httpAgent = instance;
        }
        return httpAgent;
    }

    private HttpImageAgentImpl(Context context) {
        this.context = context;
    }

    /**
     * Same as the three-argument post with a null third argument.
     */
    @Override
    public String post(ArrayList params, String url) {
        return post(params, url, null);
    }

    /**
     * Routes to postForm, which calls HttpExecutor.get rather than postForm.
     */
    @Override
    public String post(String url) {
        return postForm(url, null);
    }

    @Override
    public String post(ArrayList params, String url, final String str) {
        // Cookies are reloaded into the shared executor before each request, so it carries
        // whatever CookieManager2 holds at that moment.
        HttpExecutor instance = HttpExecutor.getInstance(this.context);
        instance.setCookies(CookieManager2.getCookies());
        return instance.postForm(url, params, str);
    }

    @Override
    public String postForm(String url, final String str) {
        // Passes str as the second argument of the executor's get.
        HttpExecutor instance = HttpExecutor.getInstance(this.context);
        instance.setCookies(CookieManager2.getCookies());
        return instance.get(url, str);
    }

    /**
     * mode only matters for 302 responses. Mode 2 yields a code/state JSON and mode 3 yields token
     * fields. Any other status, or a 302 with another mode, reads the body instead.
     */
    @Override
    public String fetchLoginInfo(String url, final int mode, final boolean trustAllCer) {
        CommonLog.debug(TAG, "doGetLoginInfo ", url);
        CommonLog.debug(TAG, "trustAllCer ", Boolean.valueOf(trustAllCer));
        HttpExecutor instance = HttpExecutor.getInstance(this.context);
        instance.setCookies(CookieManager2.getCookies());
        return instance.get(url, new HttpExecutor.ResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response, int stCode) {
                CommonLog.debug(HttpImageAgentImpl.TAG, "stCode=", Integer.valueOf(stCode), "&mode=", Integer.valueOf(mode));
                String stateTraceVal = "";
                InputStream inputStream = null;
                String str = null;
                // A null response skips everything and returns null.
                if (response != null) {
                    try {
                        if (stCode == 302 && mode == 2) {
                            // authorization code redirect: pick code and state from the Location header
                            String locations = response.getFirstHeader("Location").getValue();
                            // Only alphanumeric values (plus underscore for state) are captured,
                            // and each loop keeps the last match. A missing field becomes an empty
                            // string. For example, Location cb?code=ab12&state=x_1 gives
                            // {"code":"ab12","state":"x_1"}. If the Location header is absent,
                            // getFirstHeader yields null; the resulting exception is caught below
                            // and str stays null.
                            Matcher matcherToken = Pattern.compile("[?&]code=([0-9a-zA-Z]*)").matcher(locations);
                            Matcher matcherState = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)").matcher(locations);
                            String cidsTraceVal = "";
                            while (matcherToken.find()) {
                                cidsTraceVal = matcherToken.group(1);
                            }
                            while (matcherState.find()) {
                                stateTraceVal = matcherState.group(1);
                            }
                            // The inner catch resets str to null if building the JSON fails.
                            try {
                                JSONObject json = new JSONObject();
                                json.put("code", cidsTraceVal);
                                json.put("state", stateTraceVal);
                                str = json.toString();
                            } catch (Exception e) {
                                CommonLog.error(HttpImageAgentImpl.TAG, e.toString());
                                str = null;
                            }
                        } else if (stCode == 302 && mode == 3) {
                            // implicit grant redirect: pick the token fields from the Location header
                            JSONObject json2 = new JSONObject();
                            String locations2 = response.getFirstHeader("Location").getValue();
                            // access_token may follow ? or #, so a fragment works, while the other
                            // fields need ? or &. For example,
                            // cb#access_token=T1&expires_in=3600&state=s gives access_token T1,
                            // state s, and expires_in "3600". refresh_token is empty because there
                            // is no match.
                            Matcher matcherToken2 = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)").matcher(locations2);
                            Matcher matcherState2 = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)").matcher(locations2);
                            Matcher matcherExpire = Pattern.compile("[?&]expires_in=([0-9]*)").matcher(locations2);
                            Matcher matcherRefreshToken = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)").matcher(locations2);
                            String accessTokenTraceVal = "";
                            while (matcherToken2.find()) {
                                accessTokenTraceVal = matcherToken2.group(1);
                            }
                            String stateTraceVal2 = "";
                            while (matcherState2.find()) {
                                stateTraceVal2 = matcherState2.group(1);
                            }
                            String expiresInTraceVal = "";
                            while (matcherExpire.find()) {
                                expiresInTraceVal = matcherExpire.group(1);
                            }
                            String refreshTokenTraceVal2 = "";
                            while (matcherRefreshToken.find()) {
                                refreshTokenTraceVal2 = matcherRefreshToken.group(1);
                            }
                            // Every value is stored as a string, expires_in included. scope is
                            // always empty.
                            json2.put("access_token", accessTokenTraceVal);
                            json2.put("state", stateTraceVal2);
                            json2.put("expires_in", expiresInTraceVal);
                            json2.put("scope", "");
                            json2.put("refresh_token", refreshTokenTraceVal2);
                            str = json2.toString();
                        } else {
                            // The body is read as UTF-8 for every non-redirect status, error codes
                            // included.
                            inputStream = HttpUtils.getContentStream(response.getEntity());
                            str = HttpUtils.readUtf8(inputStream);
                            // Cookies are saved only on 200. If saving throws, str keeps the body
                            // already read, because the catch does not clear it.
                            if (stCode == 200) {
                                CommonLog.debug(HttpImageAgentImpl.TAG, "缓存cookie 判断是插件还是母体来源=");
                                CookieManager2.saveCookies(HttpUtils.getCookies(response));
                            }
                        }
                    } catch (Exception e) {
                        CommonLog.error(HttpImageAgentImpl.TAG, e.toString());
                    } finally {
                        // Only the body branch opens a stream; the redirect branches leave it
                        // null.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                CommonLog.error(HttpImageAgentImpl.TAG, e.toString());
                            }
                        }
                    }
                }
                return str;
            }
        }, false, null, trustAllCer);
    }

    /**
     * Returns JSON with the decoded sc header and the Base64 body, but only for a 200 response
     * carrying an sc header. Otherwise it returns null.
     */
    @Override
    public String fetchScBitmap(String httpURL, boolean trustAllCer) {
        HttpExecutor instance = HttpExecutor.getInstance(this.context);
        instance.setCookies(CookieManager2.getCookies());
        return instance.get(httpURL, new HttpExecutor.ResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response, int stCode) {
                String result = null;
                InputStream inputStream = null;
                if (response != null) {
                    try {
                        if (stCode == 200) {
                            // Takes the first non-null sc header. If the array is empty or holds
                            // only nulls, header stays null and no result is built.
                            Header[] headers = response.getHeaders("sc");
                            int length = headers.length;
                            int i = 0;
                            Header header = null;
                            while (i < length) {
                                Header header_sc = headers[i];
                                if (header_sc != null) {
                                    header = header_sc;
                                    break;
                                }
                                i++;
                            }
                            if (header != null) {
                                // The value is URL-decoded twice. For example, %2541 becomes %41
                                // after the first pass and A after the second.
                                String decodeSc = URLDecoder.decode(URLDecoder.decode(header.getValue(), "UTF-8"), "UTF-8");
                                CommonLog.debug(HttpImageAgentImpl.TAG, "decodedSc=", decodeSc);
                                inputStream = HttpUtils.getContentStream(response.getEntity());
                                // The whole body is read as bytes and Base64-encoded with the flag
                                // value 23 as defined by Base64Utils.
                                String base64 = Base64Utils.encodeToString(HttpUtils.readBytes(inputStream), 23);
                                JSONObject json = new JSONObject();
                                json.put("sc", decodeSc);
                                json.put("bitmap", base64);
                                result = json.toString();
                            }
                        }
                    } catch (Exception e2) {
                        CommonLog.error(HttpImageAgentImpl.TAG, e2.toString());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                CommonLog.error(HttpImageAgentImpl.TAG, e.toString());
                            }
                        }
                    }
                }
                return result;
            }
        }, null, trustAllCer);
    }

    /**
     * Sends the file at path file as one multipart part named by content. It returns the response
     * body text on 200 and null otherwise.
     */
    @Override
    public String uploadHeadshot(String httpPostURL, String file, String content) {
        SafeHttpClient client = null;
        InputStream is = null;
        String result = null;
        try {
            HttpParams paramsPost = null;
            client = SafeHttpClient.create(null);
            if (client != null) {
                paramsPost = client.getParams();
            }
            // If the client or its params could not be obtained, no request is sent and null is
            // returned.
            if (!(client == null || paramsPost == null)) {
                // Allows 15 seconds to connect and 20 seconds between reads, and follows redirects
                // automatically.
                HttpConnectionParams.setConnectionTimeout(paramsPost, 15000);
                HttpConnectionParams.setSoTimeout(paramsPost, 20000);
                HttpClientParams.setRedirecting(paramsPost, true);
                HttpPost httpRequest = new HttpPost(ServerConfig.redirect(httpPostURL));
                MultipartEntity builder = new MultipartEntity();
                // The content type is always image/jpeg, whatever the file holds.
                builder.addPart(content, new FileBody(new File(file), "image/jpeg"));
                httpRequest.setHeader("Charset", "UTF-8");
                // Cookies go in as a single header from CookieManager2, rather than through
                // HttpExecutor.
                httpRequest.setHeader("Cookie", CookieManager2.getCookieHeader());
                httpRequest.setEntity(builder);
                HttpResponse httpResponse = client.execute(httpRequest);
                // For a non-200 status the body is never read, so result stays null.
                if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                    is = httpResponse.getEntity().getContent();
                    result = readStream(is);
                }
            }
        } catch (SSLHandshakeException e3) {
            CommonLog.error(TAG, e3.toString());
        } catch (IOException e11) {
            CommonLog.error(TAG, e11.toString());
        } catch (Exception e10) {
            CommonLog.error(TAG, e10.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    CommonLog.error(TAG, e.toString());
                }
            }
            // The client is released even after a failure. Catching Throwable keeps release errors
            // from escaping the finally block.
            if (client != null) {
                try {
                    client.release();
                } catch (Throwable e2) {
                    CommonLog.error(TAG, e2.toString());
                }
            }
        }
        CommonLog.debug(TAG, "doPostHeadshotHttpResp result --> ", result, " ", httpPostURL);
        return result;
    }

    /**
     * Joins the lines with a single carriage return between them and drops the original
     * terminators, so a\nb\n becomes a\rb. Bytes are decoded with the platform default charset. An
     * empty stream gives an empty string, and a read error returns null.
     */
    private String readStream(InputStream inputStream) {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (sb.length() != 0) {
                    sb.append('\r');
                }
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e2) {
            CommonLog.error(TAG, e2.toString());
        } finally {
            // Closing the reader also closes the wrapped stream. The caller's later close of the
            // same stream then runs on an already closed stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    CommonLog.error(TAG, e.toString());
                }
            }
        }
        return result;
    }
}
