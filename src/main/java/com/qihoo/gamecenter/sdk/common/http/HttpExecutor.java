/*
 * Runs synchronous HTTP GET, POST and file downloads on a repackaged OkHttp, and returns each GET
 * or POST as a string envelope built by ResponseBuilder from a result code, a message and a body.
 * The public syncGet and syncPost entry points all lead to requestWithRetry, which calls doGet or
 * doPost. Those build the request, pick a client and pass the Call to executeCall, which maps
 * statuses and exceptions to result codes, runs a ResponseHandler and decodes or decrypts the
 * body. When the first envelope is not a success and DomainHostManager reports the host as
 * hijacked, the request is sent once more to a resolved IP: for http the URL is rewritten, and for
 * https a per-call client uses HijackInterceptor. Clients and the response cache are static and
 * shared, while the cookie array and context belong to each instance, so cookies from one 2xx call
 * are sent by the next call on the same instance.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fentenix.common.IoUtil;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.codec.ResponseDecoder;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.domain.HttpErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.CookieManager2;
import com.qihoo.gamecenter.sdk.common.validate.DefaultCookies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import qihoohttp.okhttp3.Cache;
import qihoohttp.okhttp3.CacheControl;
import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Headers;
import qihoohttp.okhttp3.HttpUrl;
import qihoohttp.okhttp3.Interceptor;
import qihoohttp.okhttp3.MediaType;
import qihoohttp.okhttp3.OkHttpClient;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.Response;
import qihoohttp.okhttp3.ResponseBody;

/**
 * One instance keeps its own cookies and context, and each 2xx response replaces cookies, so calls
 * made through one instance share whatever cookie state the previous call received.
 */
public class HttpExecutor {

    /**
     * Created on first use by getMainHandler and then shared by every caller in the process.
     */
    private static Handler mainHandler;
    /**
     * Cookie strings that getCookieHeader turns into the next request's Cookie header; replaced by
     * executeCall after each 2xx response and by setCookies.
     */
    private String[] cookies;
    /**
     * Used for DomainHostManager lookups and the AppInfo.isReportEnabled check; the private
     * no-argument constructor leaves it null.
     */
    private Context context;
    /**
     * Assigned by createTrustSocketFactory and then read as the second argument of
     * sslSocketFactory, so it matches the factory built in that same call.
     */
    private TrustAllManager trustManager;

    /**
     * Computed when the class loads, from ModuleLauncher.getAppContext(), so the application
     * context has to be available before HttpExecutor is first referenced; the trailing separator
     * lets file names be appended directly.
     */
    private static final String httpCacheDir = getAppFilesDir() + "httpCache" + File.separator;
    private static final String downloadDir = getAppFilesDir() + "download" + File.separator;
    private static final MediaType imageMediaType = MediaType.parse("image/png");
    /**
     * Shared by every instance and by downloadFile; its cache is also handed to the SSL and IP
     * clients, so all of them use one cache directory.
     */
    private static final OkHttpClient defaultClient;
    /**
     * Built lazily by getSslClient under the class lock.
     */
    private static OkHttpClient sslClient;

    static {
        // Creates the cache and download directories before the Cache below is pointed at
        // httpCacheDir.
        File file = new File(httpCacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File fileDown = new File(downloadDir);
        if (!fileDown.exists()) {
            fileDown.mkdirs();
        }

        // Each timeout is 30 seconds; RetryInterceptor(2) allows up to three attempts when the
        // response is not 2xx, and the cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
        defaultClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(2))//添加重试拦截器，重试两次
                .cache(new Cache(new File(httpCacheDir), 100 * 1024 * 1024)).build();//配置缓存  100M的空间
        sslClient = null;
    }

    private HttpExecutor() {
    }

    public HttpExecutor(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the class builds one static client for isIgnoreSSL requests, with
     * the same timeouts, retry interceptor and cache as defaultClient but its own socket factory
     * and hostname verifier.
     */
    private OkHttpClient getSslClient() {
        if (sslClient == null) {
            synchronized (HttpExecutor.class) {
                if (sslClient == null) {
                    // createTrustSocketFactory() is evaluated before trustManager is read, and it
                    // assigns that field, so the trust manager passed here is the one inside the
                    // new factory. The first instance to reach this point fixes the client for all
                    // later instances.
                    sslClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(new RetryInterceptor(2))
                            .cache(defaultClient.cache())
                            .sslSocketFactory(createTrustSocketFactory(), trustManager)
                            .hostnameVerifier(new TrustAllHostnameVerifier()).build();
                }
            }
        }
        return sslClient;
    }

    /**
     * Sends a request (method 2 is GET, 1 is POST) and, if its envelope is not a success, may
     * resend it once through a resolved IP; the string from the last attempt is returned. An empty
     * url returns a code-1 envelope without any network call. Trace: a GET returns error_code 5,
     * isHijacked is true, state becomes 2, the IP attempt returns error_code 0 with content, state
     * becomes 4, and the next pass returns that second result.
     */
    private String requestWithRetry(int requestMethod, String url, ResponseHandler responseHandler, Map headers, Map postData, String extendInfo, boolean isIgnoreSSL) {
        if (TextUtils.isEmpty(url)) {
            return ResponseBuilder.build(1, "url cannot be empty", "");
        }
        String result = null;
        //结果正常则jsonresult返回否则走一次域名劫持
        int state = 1;
        // States: 1 is the normal attempt, 2 the IP attempt, 3 a finished IP attempt that did not
        // succeed, 4 done. States 3 and 4 both end by returning result; 3 needs one extra pass
        // through the assignment that sets 4.
        while (true) {
            if (requestMethod == 2) {
                CommonLog.debug("OkHttpExecuter", "syncGet(while true) -- url = " + url + "  state = " + state);
            } else if (requestMethod == 1) {
                CommonLog.debug("OkHttpExecuter", "syncPost(while true) -- url = " + url + "  state = " + state);
            }
            if (1 == state) {// 正常情况

                if (requestMethod == 2) {
                    result = doGet(url, responseHandler, false, extendInfo, isIgnoreSSL);
                } else if (requestMethod == 1) {
                    result = doPost(url, responseHandler, headers, postData, false, extendInfo, isIgnoreSSL);
                }

                try {
                    // Success means error_code 0 (a missing field counts as -1) and a non-empty
                    // content field; anything else, or text that is not JSON, falls through to the
                    // hijack check.
                    JSONObject object = new JSONObject(result);
                    int errno = object.optInt("error_code", -1);
                    String content = object.optString("content", "");
                    if (errno != 0 || TextUtils.isEmpty(content)) {// 返回出错，走防域名劫持
                    } else {
                        state = 4;// json串解析没异常 - 不走防劫持
                        // The next pass reaches the final else branch and returns this result.
                        continue;
                    }

                } catch (Exception e) {
                    // A parse failure is reported and logged, and the hijack check below still
                    // runs.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("url", url);
                    data.put("exceptionMsg", e.getMessage());
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack_result_ecception", data);
                    CommonLog.debug("OkHttpExecuter", "判断是否被域名劫持时 - e.getMessage() = " + e.getMessage());
                    e.printStackTrace();
                }
                // 返回不正常就继续走到这了
                try {
                    // Only a positive answer leads to the IP attempt; a negative answer or an
                    // exception drops to the state = 4 assignment at the bottom of the loop, so
                    // the first result is returned.
                    boolean hostHijacked = DomainHostManager.getInstance(context).isHijacked(url);
                    if (hostHijacked) {
                        state = 2;
                        continue;
                    }
                } catch (Throwable e3) {
                    e3.printStackTrace();
                }

            } else if (2 == state) {

                if (requestMethod == 2) {
                    // Second and last attempt, with isOpenDomainFake set so that doGet or doPost
                    // swap the host for an IP.
                    result = doGet(url, responseHandler, true, extendInfo, isIgnoreSSL);
                } else if (requestMethod == 1) {
                    result = doPost(url, responseHandler, headers, postData, true, extendInfo, isIgnoreSSL);
                }

                // Nothing came back from the IP attempt; state 3 still returns this empty result
                // after one more pass.
                if (TextUtils.isEmpty(result)) {// 防劫持后没有返回内容
                    state = 3;
                    continue;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    int errno = object.optInt("error_code", -1);
                    String content = object.optString("content", "");

                    if (errno == 0 && !TextUtils.isEmpty(content)) {// 防劫持后可以正常解析json
                        state = 4;
                        continue;
                    } else {// 服务器返回出错
                        state = 3;
                        continue;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Reached only when the IP result is not valid JSON; it is returned as it is.
                state = 3;
                continue;
            } else if (3 != state) {
                // Only state 4 gets here, since 1 and 2 are handled above and 3 is excluded.
                return result;// 返回最终请求结果json串
            }
            // State 3, and state 1 when the host is not reported as hijacked, land here, so the
            // next pass returns.
            state = 4;
        }
    }

    /**
     * GET with DefaultResponseHandler, the default client, and extendInfo used as the decryption
     * key when it is non-empty.
     */
    public String syncGet5(String url, String extendInfo) {
        return syncGet3(url, null, extendInfo);
    }

    /**
     * Identical to syncGet5.
     */
    public String syncGet4(String url, String extendInfo) {
        return syncGet5(url, extendInfo);
    }

    public String syncGet3(String url, ResponseHandler responseHandler, String extendInfo) {
        return syncGet2(url, responseHandler, extendInfo, false);
    }

    /**
     * isIgnoreSSL true switches the request to the lazily built sslClient.
     */
    public String syncGet2(String url, ResponseHandler responseHandler, String extendInfo, boolean isIgnoreSSL) {
        return requestWithRetry(2, url, responseHandler, null, null, extendInfo, isIgnoreSSL);
    }

    /**
     * Builds a GET for ServerConfig.redirect(url) with the default headers, picks a client,
     * optionally routes the request to an IP, and returns the envelope from executeCall.
     */
    private String doGet(String url, ResponseHandler responseHandler, boolean isOpenDomainFake, String extendInfo, boolean isIgnoreSSL) {

        CacheControl.Builder b = new CacheControl.Builder();
        b.noCache();// 取消本地缓存
        b.noStore();// 禁止使用缓存
        CacheControl hd2 = b.build();

        Request.Builder request_builder = new Request.Builder()
                .cacheControl(hd2).url(ServerConfig.redirect(url))
                .get();

        // A fresh map is passed, so a GET carries only the defaults, including the form
        // Content-Type and any cookies held by this instance.
        Map headerMap = addDefaultHeaders(new HashMap());
        if (headerMap != null && headerMap.size() > 0) {
            Headers headers = Headers.of(headerMap);
            request_builder.headers(headers);
        }

        // defaultClient is used unless isIgnoreSSL asks for the shared SSL client; the IP branch
        // below may replace either.
        OkHttpClient defectClient = defaultClient;
        if (isIgnoreSSL) {
            defectClient = getSslClient();
        }

        if (isOpenDomainFake) {// 手动开启防劫持
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("url", url);
            try {
                String hostName = Uri.parse(url).getHost();
                String hostIp = DomainHostManager.getInstance(context).getHostIp(url);

                // With no IP from DomainHostManager, the event is reported and the request goes
                // out unchanged.
                if (TextUtils.isEmpty(hostIp)) {// 都没获取到ip，不带劫持吧
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack_no_ip", data);
                } else {
                    if (!HttpHelper.isHttps(url)) {
                        // For http the URL itself is rewritten and Host is set; url is updated
                        // too, so executeCall logs, reports and decodes against the IP form.
                        String replaceHostWithIp = replaceHostWithIp(request_builder, url, hostName, hostIp);
                        if (!TextUtils.isEmpty(replaceHostWithIp)) {
                            url = replaceHostWithIp;
                        }
                    } else {
                        // For https the URL is left alone and a separate client rewrites it per
                        // request, which keeps certificate checks tied to the real host name.
                        OkHttpClient okHttpClient = buildIpClient(request_builder, url, hostName, hostIp);
                        if (okHttpClient != null) {
                            defectClient = okHttpClient;
                        }
                    }
                    data.put("ip", hostIp);
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack", data);
                }
            } catch (Exception e) {
                data.put("exceptionMsg", "" + e.getMessage());
                ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack_ecception", data);
                CommonLog.debug("OkHttpExecuter", "域名劫持 -- e.getMessage() = " + e.getMessage());
                e.printStackTrace();
            }
        }

        Call call = defectClient.newCall(request_builder.build());
        return executeCall(2, url, call, responseHandler, extendInfo);
    }

    /**
     * POST with no handler and an empty header map, so only the default headers are sent.
     */
    public String syncPost5(String url, Map postData, String extendInfo) {
        return syncPost2(url, null, postData, extendInfo);
    }

    public String syncPost2(String url, ResponseHandler responseHandler, Map postData, String extendInfo) {
        return syncPost4(url, responseHandler, new HashMap(), postData, extendInfo);
    }

    /**
     * The headers map given here is filled in place by addDefaultHeaders.
     */
    public String syncPost4(String url, ResponseHandler responseHandler, Map headers, Map postData, String extendInfo) {
        return syncPost3(url, responseHandler, headers, postData, extendInfo, false);
    }

    /**
     * isIgnoreSSL true uses sslClient; requestWithRetry may call doPost twice with the same maps.
     */
    public String syncPost3(String url, ResponseHandler responseHandler, Map headers, Map postData, String extendInfo, boolean isIgnoreSSL) {
        return requestWithRetry(1, url, responseHandler, headers, postData, extendInfo, isIgnoreSSL);
    }

    /**
     * Builds a form-encoded POST from postData, and otherwise follows the same client choice and
     * IP fallback as doGet.
     */
    private String doPost(String url, ResponseHandler responseHandler, Map headers, Map postData, boolean isOpenDomainFake, String extendInfo, boolean isIgnoreSSL) {
        // A null postData sends an empty form.
        Map requestData = postData == null ? new HashMap() : postData;

        // 给OkHttp设置body
        FormBody.Builder formBuilder = new FormBody.Builder();
        // 利用迭代器将键值对赋予表单
        for (Iterator it = requestData.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // Values that HttpHelper.isEmpty rejects are left out; keys and values are turned into
            // strings by concatenation, so a null key is sent as "null".
            if (!HttpHelper.isEmpty(val)) {// 只有非空的值才达到post里头
                formBuilder.add("" + key, "" + val);
            }
        }
        FormBody formBody = formBuilder.build();

        CacheControl.Builder b = new CacheControl.Builder();
        b.noCache();// 取消本地缓存
        b.noStore();// 禁止使用缓存
        CacheControl hd2 = b.build();

        Request.Builder request_builder = new Request.Builder()
                .cacheControl(hd2).url(ServerConfig.redirect(url))
                .post(formBody);
        // The caller's map is changed in place, so on a second attempt from requestWithRetry it
        // already holds the Cookie and other defaults added during the first attempt.
        Map headerMap = addDefaultHeaders(headers);
        if (headerMap != null && headerMap.size() > 0) {
            Headers headers2 = Headers.of(headerMap);
            request_builder.headers(headers2);
        }

        OkHttpClient defectClient = defaultClient;
        if (isIgnoreSSL) {
            defectClient = getSslClient();
        }

        if (isOpenDomainFake) {// 手动开启防劫持
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("url", url);
            try {
                // Unlike doGet, the IP is looked up before the host is parsed; the branch ends the
                // same way.
                String hostIp = DomainHostManager.getInstance(context).getHostIp(url);
                String hostName = Uri.parse(url).getHost();

                if (TextUtils.isEmpty(hostIp)) {// 都没获取到ip，不带劫持吧
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack_no_ip", data);
                } else {
                    if (!HttpHelper.isHttps(url)) {
                        String replaceHostWithIp = replaceHostWithIp(request_builder, url, hostName, hostIp);
                        if (!TextUtils.isEmpty(replaceHostWithIp)) {
                            url = replaceHostWithIp;
                        }
                    } else {// 存在有些网站全程走ssl的情况
                        OkHttpClient okHttpClient = buildIpClient(request_builder, url, hostName, hostIp);
                        if (okHttpClient != null) {
                            defectClient = okHttpClient;
                        }
                    }
                    data.put("ip", hostIp);
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack", data);
                }
            } catch (Exception e) {
                data.put("exceptionMsg", "" + e.getMessage());
                ModuleLauncher.reportEvent(null, "sdk_690_okhttp_host_hijack_ecception", data);
                CommonLog.debug("OkHttpExecuter", "域名劫持 -- e.getMessage() = " + e.getMessage());
                e.printStackTrace();
            }
        }

        Call call = defectClient.newCall(request_builder.build());
        return executeCall(1, url, call, responseHandler, extendInfo);
    }

    /**
     * Runs the call synchronously and folds the status, the handler output and any exception into
     * ResponseBuilder.build(resultCode, errorMessage, body). Codes: 0 success, 1 other failure, 2
     * other 4xx, 4 timeout or 408, 6 illegal argument, 7 5xx, 8 unknown host, 9 unverified SSL
     * peer, 3 other SSL failure.
     */
    private String executeCall(int requestMethod, String url, Call call, ResponseHandler responseHandler, String extendInfo) {
        int resultCode = 1;
        String resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_req_fail);
        String body = "";// 返回的请求结果
        String errorMessage = "";
        try {
            Response response = call.execute();
            int code = response.code();
            // Example: a 404 gives code 2 with the io-exception message and a 503 gives 7; a 3xx
            // that OkHttp does not follow stays at the default 1.
            if (code >= 400 && code < 500) {
                if (code == 408) {
                    resultCode = 4;
                    resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_time_out);
                } else {
                    resultCode = 2;
                    resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_io_exception);
                }
            } else if (code >= 500) {
                resultCode = 7;
                resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_server_error);
            }

            if (responseHandler == null) {
                responseHandler = new DefaultResponseHandler();// 没传responseHandler就用默认的处理
            }
            // isSuccessful covers 200 to 299, the only range that sets resultCode 0 and updates
            // the cookie array.
            if (response.isSuccessful()) {// 只有请求成功才获取头部噢！
                cookies = HttpHelper.getSetCookies(response);
                resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_req_success);
                // For POST the cookie array becomes the raw Set-Cookie header values, replacing
                // what HttpHelper.getSetCookies gave; an empty header list leaves an empty array,
                // which getCookieHeader treats as having no cookies.
                if (requestMethod == 1) {
                    List setCookie = response.headers("Set-Cookie");
                    cookies = new String[setCookie.size()];
                    setCookie.toArray(cookies);
                }
                resultCode = 0;
            } else {
                // Non-2xx responses are reported with their code and reason when AppInfo allows
                // reporting.
                if (AppInfo.isReportEnabled(context)) { // HTTP CODE 问题监控
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("url", url);
                    data.put("httpCode", "" + code);
                    data.put("responseMessage", response.message());
                    ModuleLauncher.reportEvent(null, "sdk_690_okhttp_httpCode", data);
                }

                // 取出返回串里的错误信息并打印
                try {
                    // peekBody copies the bytes without consuming the body, so the handler below
                    // can still read it.
                    ResponseBody clone = response.peekBody(Long.MAX_VALUE);
                    if (clone != null) {
                        String startResult = clone.string();

                        // A JSON error field found here wins over resultMsg as the envelope
                        // message; a body that only mentions "error" but is not JSON throws, is
                        // caught, and leaves the message unchanged.
                        if (!TextUtils.isEmpty(startResult) && startResult.contains("error")) {
                            JSONObject object = new JSONObject(startResult);
                            errorMessage = object.optString("error");
                            CommonLog.debug("OkHttpExecuter", errorMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 处理Response
            body = responseHandler.handleResponse(response, code);
            // 这里对返回串解密
            if (TextUtils.isEmpty(extendInfo)) {// 没传秘钥
                // Without a key the body goes through ResponseDecoder, and the decoded output
                // replaces the body only when it is non-empty.
                String decoded = ResponseDecoder.decode(url, body);
                if (!TextUtils.isEmpty(decoded)) {
                    body = decoded;
                }
            } else {
                // With a key the body is replaced by the output of EncryptUtil.decrypt.
                body = decryptResult(url, extendInfo, body);
            }
        } catch (IllegalArgumentException e) {
            // SSLPeerUnverifiedException is a subclass of SSLException, so it has to be caught
            // first to get code 9.
            resultCode = 6;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_illegal_args);
            e.printStackTrace();
        } catch (SSLPeerUnverifiedException e) {
            resultCode = 9;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_ssl_peer);
            e.printStackTrace();
        } catch (SSLException e) {
            resultCode = 3;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_ssl_exception);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            // Both timeout types give code 4, each with its own message.
            resultCode = 4;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_time_out);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            resultCode = 4;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_time_out_response);
            e.printStackTrace();
        } catch (UnknownHostException e) {
            resultCode = 8;
            resultMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_no_network);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure keeps the code already set: 1 if execute failed, but if the
            // handler or decoding throws after a 2xx response the code stays 0 with body as it
            // was.
            if (AppInfo.isReportEnabled(context)) {//返回值处理出现异常
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("url", url);
                data.put("handleResponseException", "" + e.getMessage());
                ModuleLauncher.reportEvent(null, "sdk_690_okhttp_handle_response_exception", data);
            }
            CommonLog.info("OkHttpExecuter", "handleResponse - e.getMessage() = " + e.getMessage());
            e.printStackTrace();
        }

        // Falls back to the status-derived message when no server error text was found.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = resultMsg;
        }

        if (requestMethod == 1) {
            CommonLog.info("OkHttpExecuter", url + " - post - httpResult" + body);
        } else {
            CommonLog.debug("OkHttpExecuter", url + " - get - httpResult" + body);
        }

        return ResponseBuilder.build(resultCode, errorMessage, body);
    }

    /**
     * Returns everything from the last dot to the end, or "" when there is no dot; a URL whose
     * path ends in b.png gives ".png".
     */
    private static String getFileExtension(String url) {
        int pos = url.lastIndexOf(".");
        if (pos >= 0 && pos < url.length()) {
            return url.substring(pos, url.length());
        }
        return "";
    }

    /**
     * 获得应用files目录
     */
    private static String getAppFilesDir() {
        // Absolute files directory of the app context with a trailing separator; it depends on
        // ModuleLauncher.getAppContext() being set.
        return ModuleLauncher.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取主线程Handler实例
     */
    public static Handler getMainHandler() {
        // Double-checked creation of one Handler bound to the main looper.
        if (mainHandler == null) {
            synchronized (HttpExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public interface HttpCallback {
        void onProgress(Call call, long total, long current, int progress);

        void onSuccess(String path);

        void onFailure(IOException error);
    }

    /**
     * 文件下载接口，同步执行
     *
     * @param url      下载地址
     * @param existDir 保存路径，为空时直接返回null
     * @param useCache 是否使用缓存
     * @return 返回下载后的文件地址，失败返回null
     */
    public static String downloadFile(final String url, final String existDir, boolean useCache) {
        // existDir is the full path of the target file: its parent directory is created if needed,
        // the body is streamed to path + ".temp" and renamed to path, and path is returned only
        // when the rename succeeds.
        String result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }


        if (TextUtils.isEmpty(existDir)) {
            return result;
        }
        try {
            File file = new File(existDir);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // If the parent directory still does not exist, null is returned before any
                // request is made.
                if (!parent.exists()) {
                    return result;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String savePath = downloadDir + md5(url).toLowerCase() + getFileExtension(url);


        final String path = existDir != null && !TextUtils.isEmpty(existDir) ? existDir : savePath;
        String tempPath = path + ".temp";
        File tempFile = new File(tempPath);
        // A temp file left by an earlier try is removed, so the write starts from an empty file.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        File savedFile = new File(path);
        if (savedFile.exists()) {
            // With useCache an existing file is returned without a request; otherwise it is
            // deleted and downloaded again.
            if (useCache) {
                return path;
            } else {
                savedFile.delete();
            }
        }

        CacheControl.Builder b = new CacheControl.Builder();
        // With useCache the request carries no cache directives, so the shared OkHttp cache may
        // answer it.
        if (!useCache) {
            b.noCache();// 取消本地缓存
            b.noStore();// 禁止使用缓存
        }
        CacheControl hd2 = b.build();

        Request request = new Request.Builder()
                .cacheControl(hd2).url(ServerConfig.redirect(url))
                .get()
                .build();
        Response response = null;
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The RetryInterceptor on defaultClient already retries a non-2xx response twice
            // before the status check below throws.
            Call call = defaultClient.newCall(request);

            response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            in = response.body().byteStream();
            fileOutputStream = new FileOutputStream(new File(tempPath));
            // Copies in 2 KB chunks until read returns -1.
            byte[] buffer = new byte[2048];

            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }

            fileOutputStream.flush();
            in.close();
            fileOutputStream.close();

            File file = new File(tempPath);
            if (file.exists()) {
                // If the rename fails, the temp file stays and null is returned.
                if (file.renameTo(new File(path))) {
                    result = path;
                }
            }
        } catch (IOException e) {
            // Any failure, I/O or otherwise, deletes the partial temp file and returns null.
            e.printStackTrace();
            //如果下载错误，删掉下载缓存
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }


        } catch (Exception e) {

            //如果下载错误，删掉下载缓存
            File file = new File(tempPath);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            // Closes whatever is still open; on the success path the streams were already closed
            // above.
            IoUtil.closeQuietly(fileOutputStream);
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(response);
        }
        return result;
    }

    /**
     * 计算传入字符串的MD5，返回十六进制串。
     */
    public static String md5(final String string) {
        // Hashes the bytes in the platform default charset and writes each byte as two lowercase
        // hex digits, 32 characters in total; returns "" if MD5 is unavailable.
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder hex = new StringBuilder("");
        for (byte aHash : hash) {
            // Masking turns the signed byte into 0..255: 0x0A gives 10, which is below 0x10, so a
            // leading 0 yields "0a", and -1 gives 255, written as "ff".
            int b = (aHash & 0xFF);
            if (b < 0x10)
                hex.append('0');
            hex.append(Integer.toHexString(b));
        }
        return hex.toString();
    }

    /**
     * 用传入的密钥解密返回串
     */
    private static String decryptResult(String url, String extendInfo, String result) {
        // Decrypts only with a non-empty key; otherwise the input is returned unchanged.
        if (!TextUtils.isEmpty(extendInfo)) {
            result = EncryptUtil.decrypt(result, extendInfo);
        }
        return result;
    }

    /**
     * Fills in User-Agent, a form Content-Type, Accept-Encoding and Cookie only where they are
     * absent, writing into and returning the map it was given, or a new map for null.
     */
    private Map addDefaultHeaders(Map headers) {
        if (headers == null) {
            headers = new HashMap();
        }
        String userAgent = AppInfo.getUserAgent(ModuleLauncher.getAppContext());
        // containsKey is case-sensitive, so a caller key such as "user-agent" does not stop the
        // default from being added.
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", userAgent);
        }

        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }

        // OkHttp decompresses gzip by itself only when it added Accept-Encoding on its own, so
        // with this header set the body arrives as the server encoded it.
        if (!headers.containsKey("Accept-Encoding")) {
            headers.put("Accept-Encoding", "gzip, deflate");
        }

        String cookie = getCookieHeader();
        // The Cookie header is skipped when getCookieHeader returns empty, which happens only when
        // the default cookie is also empty.
        if (!headers.containsKey("Cookie") && !TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }

        return headers;
    }

    /**
     * Joins the non-empty cookie strings, skipping the literal "null", each ending in ';' with no
     * space: ["a=1", "b=2;"] gives "a=1;b=2;". With nothing usable, the DefaultCookies value is
     * returned.
     */
    private String getCookieHeader() {
        String cookie = "";
        if (cookies != null && cookies.length > 0) {
            for (String temp : cookies) {
                if (!TextUtils.isEmpty(temp) && !temp.equalsIgnoreCase("null")) {
                    if (!temp.endsWith(";")) {
                        temp = temp + ";";
                    }
                    cookie += temp;
                }
            }
        }
        if (TextUtils.isEmpty(cookie)) {
            return DefaultCookies.getDefaultCookie();
        }
        return cookie;
    }

    /**
     * Reads the whole body as a string through HttpHelper and, on a 2xx response, saves the
     * Set-Cookie values into CookieManager2, which is separate from the instance cookie array.
     * Returns null for a null response or when reading fails, and closes the stream whenever one
     * was opened.
     */
    public static final class DefaultResponseHandler implements ResponseHandler {

        public String handleResponse(Response response, int statusCode) {
            String result = null;
            InputStream is = null;
            try {
                if (response != null) {
                    is = HttpHelper.openResponseStream(response);
                    result = HttpHelper.readStreamToString(is);
                    if (response.isSuccessful()) {
                        String[] cookies = HttpHelper.getSetCookies(response);
                        CookieManager2.saveCookies(cookies);
                    }
                }
            } catch (Exception e) {
                CommonLog.error("OkHttpExecuter", e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        CommonLog.error("OkHttpExecuter", e.toString());
                    }
                }
            }
            return result;
        }
    }

    /**
     * Called by executeCall for every response, successful or not, with its status code; the
     * returned string becomes the envelope body before decoding.
     */
    public interface ResponseHandler {
        String handleResponse(Response response, int code);
    }

    /**
     * Stores the given array itself as the source of the next Cookie header; a later 2xx response
     * replaces it.
     */
    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    /**
     * Retries only responses that are not 2xx; an IOException from proceed is not caught here and
     * ends the call. With maxRetries 2 a request is sent at most three times, and when any retry
     * happened an event with the retry count and final outcome is reported.
     */
    private static class RetryInterceptor implements Interceptor {
        private int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("url", chain.request().url().toString());
            int retryNum = 0;
            while (!response.isSuccessful() && retryNum < maxRetries) {
                retryNum++;
                // The failed response is closed before proceeding again, so its body and
                // connection are released.
                response.close();
                response = chain.proceed(request);
                CommonLog.info("OkHttpExecuter", "重试次数：" + retryNum);
            }

            // 度量上报
            if (retryNum > 0) {
                data.put("retryNum", "" + retryNum);
                data.put("isSuccess", "" + response.isSuccessful());
                ModuleLauncher.reportEvent(null, "sdk_690_okhttp_retry", data);
            }

            return response;
        }
    }

    /**
     * Delegates client and server checks to the platform's default X509TrustManager; if none could
     * be loaded, every check throws and no issuers are accepted.
     */
    private static class TrustAllManager implements X509TrustManager {
        private final X509TrustManager delegate;

        public TrustAllManager() {
            super();
            this.delegate = platformTrustManager();
        }

        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("no trust manager available");
            }
            delegate.checkClientTrusted(arg0, arg1);
        }

        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("no trust manager available");
            }
            delegate.checkServerTrusted(arg0, arg1);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
        }

        /**
         * Initialising the factory with a null KeyStore loads the system CA store; the first
         * X509TrustManager found is used, or null on failure.
         */
        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Checks the session against the connection's own host name with the default
     * HttpsURLConnection verifier.
     */
    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    // 域名劫持 start
    // http请求：把url里的域名换成ip，并带上原来的Host头
    private String replaceHostWithIp(Request.Builder requestBuilder, String urlStr, String hostName, String hostIp) {
        CommonLog.verbose("OkHttpExecuter", "modifyHttpRequestIp");
        String newUrl = null;
        if (!HttpHelper.isHttps(urlStr)) {
            try {
                // String.replace changes every occurrence of the host name, not just the one in
                // the authority.
                newUrl = urlStr.replace(hostName, hostIp);
                requestBuilder.header("Host", hostName);
                requestBuilder.url(newUrl);
                CommonLog.debug("OkHttpExecuter", "域名劫持 new url: ", newUrl);
            } catch (Throwable e) {
                CommonLog.debug("OkHttpExecuter", "域名劫持 Throwable: ", e.getMessage());
                e.printStackTrace();
                newUrl = null;
            }
        }
        return newUrl;
    }

    // 存在有些网站全程走ssl的情况
    private OkHttpClient buildIpClient(Request.Builder requestBuilder, String urlStr, String hostName, String hostIp) {
        // Used for https only: returns a new client that rewrites each request to the IP through
        // HijackInterceptor while verifying certificates against the original host; returns null
        // for http.
        CommonLog.verbose("OkHttpExecuter", "modifyHttpsRequestIp");
        OkHttpClient ipClient = null;
        final String originHost = hostName;

        if (HttpHelper.isHttps(urlStr)) {
            // Built per call with the shared cache but without RetryInterceptor, so the IP attempt
            // is not retried on non-2xx responses.
            ipClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(defaultClient.cache())
                    .sslSocketFactory(createTrustSocketFactory(), trustManager)
                    .addInterceptor(new HijackInterceptor())//添加把域名换成ip的拦截器
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            // Verifying against originHost rather than the IP lets a certificate
                            // issued for the domain match.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(originHost, sslSession);
                        }
                    }).build();
        }

        return ipClient;
    }


    // 创建系统证书认证 -- 支持https
    @SuppressLint("TrulyRandom")
    private SSLSocketFactory createTrustSocketFactory() {
        // Creates a TLS context around a new platform-backed trust manager and stores that manager
        // in trustManager; returns null if the context cannot be set up.
        SSLSocketFactory ssf = null;
        try {
            // Create a trust manager that validates certificate chains with the platform defaults
            trustManager = new TrustAllManager();
            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Create an ssl socket factory with our trust manager
            ssf = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssf;
    }

    // 把请求url里的域名换成解析到的ip，并带上原来的Host头
    private class HijackInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            String originUrl = url.toString();
            String host = url.host();
            String hostIp = DomainHostManager.getInstance(context).getHostIp(originUrl);

            CommonLog.info("OkHttpExecuter", "origin url:" + originUrl + "   origin host:" + host);
            Request.Builder requestBuilder = request.newBuilder();
            if (hostIp != null) {
                // replaceFirst treats host as a regular expression in which each dot matches any
                // character; the first match is normally the authority.
                String newUrl = originUrl.replaceFirst(host, hostIp);
                requestBuilder.url(newUrl);
                requestBuilder.header("Host", host);
                CommonLog.info("OkHttpExecuter", "the host has replaced with ip " + hostIp);
            } else {
                CommonLog.info("OkHttpExecuter", "can't get the ip , can't replace the host");
            }

            request = requestBuilder.build();
            CommonLog.info("OkHttpExecuter", "newUrl:" + request.url());
            return chain.proceed(request);
        }

    }
// 域名劫持 end
}
