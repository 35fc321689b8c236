/*
 * Sends HTTP GET and POST requests through SafeHttpClient and returns each outcome as a string
 * from ResponseBuilder that holds an error code, a message and the decoded body. The public get,
 * postForm, postEntity and downloadFile methods build a request and pass it to execute3. execute3
 * calls executeRequest by host name and, if that result is not a success and DomainHostManager
 * reports the URL hijacked, calls it again by a preset IP. executeRequest adds the WAP proxy,
 * default headers and cookies, retries some SSL failures without the local certificate, and
 * reports errors through ModuleLauncher. Each instance keeps the last response's cookies for its
 * next request.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.codec.ResponseDecoder;
import com.qihoo.gamecenter.sdk.common.net.check.NetConnectionTestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkTools;
import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;
import com.qihoo.gamecenter.sdk.common.util.ServerConfig;
import com.qihoo.gamecenter.sdk.common.validate.DefaultCookies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpExecutor {
    /**
     * Static, so it is shared by every instance. Only the generic-error branch of executeRequest
     * reads it: at zero that branch starts a NetConnectionTestTask and increments it. Nothing in
     * this class resets it, so only the first such error per process gets the connectivity test.
     */
    private static int networkErrorCount;
    private String userAgent;
    private Context context;
    /**
     * Sent as the Cookie header by addDefaultHeaders and replaced by HttpUtils.getCookies after
     * each response. getInstance always builds a new executor, so cookies carry over only between
     * calls on the same object.
     */
    private String[] cookies;


    /**
     * Private, so instances come only from getInstance. A null or empty user agent is replaced by
     * the one AppInfo builds from the context.
     */
    private HttpExecutor(Context context, String userAgent) {
        this.userAgent = userAgent;
        this.context = context;
        if (TextUtils.isEmpty(this.userAgent)) {
            this.userAgent = AppInfo.getUserAgent(this.context);
        }
    }

    /**
     * Joins the stored cookies into one header value. Null, empty and literal "null" entries are
     * skipped, and a ';' is appended where missing, so {"a=1", null, "b=2;"} becomes "a=1;b=2;".
     */
    private String buildCookieHeader() {
        String c = "";
        if (cookies != null && cookies.length > 0) {
            for (String v : cookies) {
                if (!TextUtils.isEmpty(v)
                        && !v.equalsIgnoreCase("null")) {
                    if (!v.endsWith(";")) {
                        v += ";";
                    }
                    c += v;
                }
            }
        }
        CommonLog.debug("HttpExecutor", "the attached httpCookie = ", c);
        // With no usable cookie, DefaultCookies supplies the value instead of an empty header.
        return TextUtils.isEmpty(c) ? DefaultCookies.getDefault() : c;
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    public String[] getCookies() {
        return this.cookies;
    }

    /**
     * Streams the body of a 200 response into savePath and maps the outcome to "success" or
     * "fail". That string then goes through executeRequest like any other body, so the caller
     * receives it wrapped by ResponseBuilder and not as-is. Because it is not JSON, executeRequest
     * treats it as invalid content and, on a WAP network, reports error code 5.
     */
    public String downloadFile(String url, final String savePath) {
       return get(url, new ResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response, int code) {
                if (null != response) {
                    boolean sign = false;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        if (code == HttpURLConnection.HTTP_OK) {
                            File file = new File(savePath);
                            // Missing parent directories are created first, because createNewFile
                            // fails when the directory does not exist.
                            if (!file.exists()) {
                                File fileParent = file.getParentFile();
                                if (!fileParent.exists()) {
                                    fileParent.mkdirs();
                                }
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                            byte[] buffer = new byte[2048];
                            int len = 0;
                            long total = 0;
                            is = HttpUtils.getContentStream(response.getEntity());
                            // read returns -1 at end of stream, so the loop stops there. total
                            // counts the bytes written, for the completeness check below.
                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                                total += len;
                            }
                            Header contentEncoding = response.getEntity().getContentEncoding();
                            boolean gzip = contentEncoding != null && !TextUtils.isEmpty(contentEncoding.getValue())
                                    && contentEncoding.getValue().contains("gzip");
                            long contentLength = response.getEntity().getContentLength();
                            // The file counts as complete when the bytes written equal
                            // Content-Length. The check is skipped when the length is unknown
                            // (negative) or the entity is gzip-encoded, where the header length
                            // need not match the bytes read. Example: Content-Length 5000 with
                            // 4096 bytes written gives "fail".
                            if (gzip || contentLength < 0 || contentLength == total) {
                                sign = true;
                            }
                        }
                    } catch (Exception e) {
                        CommonLog.error(HttpExecutor.class.getSimpleName(), e.toString());
                    } finally {
                        try {
                            if (null != is) {
                                is.close();
                            }
                        } catch (IOException e) {
                            CommonLog.error(HttpExecutor.class.getSimpleName(), e.toString());
                        }
                        try {
                            if (null != fos) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            CommonLog.error(HttpExecutor.class.getSimpleName(), e.toString());
                        }
                    }
                    if (sign) {
                        return "success";
                    } else {
                        // A partial or failed download is deleted so that no truncated file is
                        // left at savePath. Errors during the delete are ignored.
                        try {
                            File f = new File(savePath);
                            if (f.exists()) {
                                f.delete();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return "fail";
            }
        }, null);
    }

    /**
     * Passes a null key, so executeRequest decodes the body with ResponseDecoder, not with
     * EncryptUtil.
     */
    public String postForm(String url, ArrayList<NameValuePair> nvps) {
        return postForm(url, nvps, null);
    }

    /**
     * Encodes the pairs as a UTF-8 form body. If encoding throws, the entity stays null and
     * postEntity sends the POST with no body.
     */
    public String postForm(String url, ArrayList<NameValuePair> nvps, String key) {
        HttpEntity httpEntity = null;
        try {
            httpEntity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
        } catch (Exception e) {
            CommonLog.error("HttpExecutor", e.toString());
        }
        return postEntity(url, httpEntity, key);
    }

    public String postEntity(String url, HttpEntity httpEntity) {
        return postEntity(url, httpEntity, "");
    }

    /**
     * Uses a string handler, no redirects and no client certificate. An empty Key, as from the
     * two-argument overload, also selects ResponseDecoder.
     */
    public String postEntity(String url, HttpEntity httpEntity, String Key) {
        return postEntity(url, httpEntity, new StringResponseHandler(), false, Key, false);
    }

    /**
     * The URL is first passed through ServerConfig.redirect and then encoded. If building the
     * HttpPost fails, null is passed on; executeRequest then fails to read its URI and returns
     * null, and execute3 returns that null.
     */
    public String postEntity(String url, HttpEntity httpEntity, ResponseHandler responseHandler, boolean followRedirects, String Key, boolean useCert) {
        HttpPost httpPost = null;
        try {
            httpPost = new HttpPost(HttpUtils.encodeUrl(ServerConfig.redirect(url)));
        } catch (Exception e) {
            CommonLog.error("HttpExecutor", e.toString());
        }

        if (httpPost != null && httpEntity != null) {
            httpPost.setEntity(httpEntity);
            Header contentType = httpEntity.getContentType();
            String contentTypeStr = contentType == null ? "null" : contentType.getValue();
            CommonLog.debug("HttpExecutor", "doPost --> content type = ", contentTypeStr);
            // The entity's own Content-Type is set here, so addDefaultHeaders later leaves it and
            // does not apply its form-urlencoded default.
            if (null != contentType) {
                httpPost.setHeader(contentType);
            }
        }
        return execute3(httpPost, responseHandler, followRedirects, Key, useCert);
    }

    /**
     * These overloads never follow redirects. They differ only in the handler, the key and the
     * certificate flag they pass.
     */
    public String get(String url, ResponseHandler responseHandler, String Key) {
        return get(url, responseHandler, false, Key, false);
    }

    public String get(String url, ResponseHandler responseHandler, String Key, boolean useCert) {
        return get(url, responseHandler, false, Key, useCert);
    }

    public String get(String url) {
        return get(url, new StringResponseHandler(), false, null, false);
    }

    public String get(String url, String Key) {
        return get(url, new StringResponseHandler(), false, Key, false);
    }

    /**
     * Builds the GET the same way postEntity builds its POST. A URL that cannot be parsed gives a
     * null request and so a null result from execute3.
     */
    public String get(String url, ResponseHandler responseHandler, boolean followRedirects, String Key, boolean useCert) {
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(HttpUtils.encodeUrl(ServerConfig.redirect(url)));
        } catch (Exception e) {
            CommonLog.error("HttpExecutor", e.toString());
        }
        return execute3(httpGet, responseHandler, followRedirects, Key, useCert);
    }

    // 尝试使用localdns和httpdns走域名，最终走ip
    private static final int DNS = 1;  //通过域名访问
    private static final int IP = 2;  //通过预置ip访问
    private static final int IP_FAILED = 3;  //ip访问失败
    private static final int DONE = 4;  //结束，返回结果


    /**
     * @param httpUriRequest 请求
     * @param responseHandler 返回
     * @param followRedirects 是否重定项
     * @param Key 密钥
     * @param useCert 是否使用证书
     * @return 请求结果
     */
    public String execute3(HttpUriRequest httpUriRequest, ResponseHandler responseHandler, boolean followRedirects, String Key, boolean useCert) {
        // State machine over DNS, IP, IP_FAILED and DONE. ret holds the last usable result; an
        // empty IP-attempt result does not replace it, so the host-name result is returned
        // instead. Each break only leaves the switch, and the endless loop exits through the
        // default branch, which DONE reaches.
        String ret = null;
        int method = DNS;
        do {
            CommonLog.debug("HttpExecutor", "state: ", method);
            switch (method) {
                case DNS:
                    // 第一次走DNS
                    ret = executeRequest(httpUriRequest, responseHandler, followRedirects, Key, false, useCert);
                    // A result counts as a success only if it parses as JSON with error_code 0 and
                    // a non-empty "content". Anything else, including unparsable text, goes on to
                    // the hijack check.
                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            JSONObject json = new JSONObject(ret);
                            int error_code = json.optInt("error_code", -1);
                            String error_msg = json.optString("content", "");
                            if (error_code == 0 && !TextUtils.isEmpty(error_msg)) {
                                method = DONE;
                                break;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    //这边走了，使用httpdns判断url是否被劫持
                    try {
                        // Only a URL that DomainHostManager reports as hijacked is retried by IP.
                        // If the check throws, the host-name result is kept.
                        if (DomainHostManager.getInstance(context).isHijacked(httpUriRequest.getURI().toURL().toString())) {
                            method = IP;
                            continue;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    method = DONE;
                    break;
                case IP:
                    // 第二次走ip
                    String ipRet = executeRequest(httpUriRequest, responseHandler, followRedirects, Key, true, useCert);
                    // executeRequest returns null when there is no preset IP for the URL or the
                    // URL cannot be read. In that case ret keeps the host-name result.
                    if (TextUtils.isEmpty(ipRet)) {
                        method = IP_FAILED;
                        continue;
                    }
                    ret = ipRet;
                    try {
                        JSONObject json = new JSONObject(ret);
                        int error_code = json.optInt("error_code", -1);
                        String error_msg = json.optString("content", "");
                        if (error_code == 0 && !TextUtils.isEmpty(error_msg)) {
                            method = DONE;
                            break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // An IP result that is not a success still replaces ret, so the caller sees
                    // the IP attempt's error. IP_FAILED then passes straight to DONE.
                    method = IP_FAILED;
                    break;
                case IP_FAILED:
                    method = DONE;
                    break;
                default:
                    return ret;
            }
        }
        while (true);
    }

    /**
     * Returns null only when the request URI cannot be read or, with lookupHostIp, when no preset
     * IP exists. In every other case it returns ResponseBuilder's result. Error codes: 0 when a
     * response arrived, 1 when none did, 2 for other throwables, 3 for SSL, 4 for timeouts, 5 for
     * the WAP tip and 6 for an invalid request.
     */
    @SuppressLint("SimpleDateFormat")
    public String executeRequest(HttpUriRequest httpUriRequest, ResponseHandler responseHandler, boolean followRedirects, String Key, boolean lookupHostIp, boolean useCert) {
        String errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_req_fail);
        String host;
        String url;

        try {
            host = httpUriRequest.getURI().getHost();
            url = httpUriRequest.getURI().toURL().toString();
        } catch (Throwable e) {
            CommonLog.error("HttpExecutor", "parse request host/url error: ", e);
            return null;
        }
        CommonLog.debug("HttpExecutor", "request url: ", url);
        CommonLog.debug("HttpExecutor", "request host: ", host);

        SafeHttpClient httpClient = null;

        int errorCode = 1;
        String content = null;

        // Drive the retry loop. The first pass uses the host-specific client for hosts containing
        // ".portal.example". An SSLException clears useLocalCertificate, and the second pass uses
        // the plain client and sets retryNoCertificate, which ends the loop. Other hosts set
        // retryNoCertificate on the first pass, so they are tried only once.
        boolean useLocalCertificate = true;
        boolean retryNoCertificate = false;

        // 使用本地证书发生SSL异常时，不带本地证书再试一次
        do {
            try {
                if (null != httpUriRequest) {
                    URI mUri = httpUriRequest.getURI();
                    if (mUri != null) {
                        if (useLocalCertificate) {
                             // Here the client is created from the host name. On this path
                             // retryNoCertificate stays false, which is what allows the single SSL
                             // retry.
                             if (host.contains(".portal.example")) {
                                httpClient = SafeHttpClient.create(null, context, host);
                            } else {
                                httpClient = SafeHttpClient.create(null, context, useCert);
                                retryNoCertificate = true;
                            }
                        } else {
                            httpClient = SafeHttpClient.create(null, context, useCert);
                            retryNoCertificate = true;
                        }

                        HttpParams params = httpClient.getParams();
                        // The active network's extra info holds the APN name. A WAP APN gives a
                        // proxy route; any other value gives null and no proxy.
                        String apn = getNetworkExtraInfo(this.context);
                        HttpHost httpHost = getApnProxy(apn);
                        if (null != httpHost) {
                            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                        }
                        HttpClientParams.setRedirecting(params, followRedirects);
                        addDefaultHeaders(httpUriRequest);
                        // In IP mode the request is rewritten to the preset IP before it is
                        // executed. With no preset IP the method returns null at once, before any
                        // network call; finally still closes the client.
                        if (lookupHostIp) {
                            String ip = DomainHostManager.getInstance(context).getHostIp(url);
                            if (TextUtils.isEmpty(ip)) {
                                CommonLog.debug("HttpExecutor", "no preconfig ip for ", url, " return null!");
                                return null;
                            }
                            httpUriRequest = rewriteUrlToIp(httpClient, httpUriRequest, url, host, ip);
                            CommonLog.debug("HttpExecutor", "host ip: ", ip);
                        }
                        HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                        int responseHttpCode = -1;
                        if (null != httpResponse) {
                            responseHttpCode = httpResponse.getStatusLine().getStatusCode();
                            CommonLog.debug("HttpExecutor", "http code: ", responseHttpCode);
                            // Cookies from every response overwrite the stored ones, even on error
                            // statuses. Code 0 only means that a response arrived, not that its
                            // HTTP status was 200.
                            cookies = HttpUtils.getCookies(httpResponse);
                            errorCode = 0;
                            errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_req_success);
                        }
                        CommonLog.debug("HttpExecutor", "execute --> HttpStatusCode = ", responseHttpCode);
                        // The handler gets the status code, -1 if there was no response, and the
                        // body is then decoded. With a key, EncryptUtil Base64-decrypts it.
                        // Otherwise ResponseDecoder is tried, and the raw text is kept when it
                        // yields nothing.
                        if (null != responseHandler) {
                            String retContent = responseHandler.handleResponse(httpResponse, responseHttpCode);
                            // 后续处理出错时保留原始返回内容
                            content = retContent;
                            CommonLog.debug("HttpExecutor", "retContent=", retContent);
                            CommonLog.debug("HttpExecutor", "url=", url);
                            if (!TextUtils.isEmpty(Key)) {
                                content = decrypt(url, Key, retContent);
                            } else {
                                String decry = ResponseDecoder.decode(url, retContent);
                                CommonLog.debug("HttpExecutor", "decry=", decry);
                                if (!TextUtils.isEmpty(decry)) {
                                    content = decry;
                                } else {
                                    content = retContent;
                                }
                                CommonLog.debug("HttpExecutor", "retContent=", content);
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("the 'request' is invalid");
                    }
                } else {
                    throw new IllegalArgumentException("the 'request' is invalid");
                }
            } catch (java.lang.IllegalArgumentException e) {
                CommonLog.error("HttpExecutor", "http exec error on ", url, " ", e);
                errorCode = 6;
                errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_illegal_args);
            } catch (SSLException e) {
                CommonLog.error("HttpExecutor", "http exec error on ", url, " ", e);
                errorCode = 3;
                errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_ssl_exception);
                StringBuilder errorStringBuilder;
                HashMap<String, String> msg;

                if (null != context) {
                    // The SSL report is sent only when AppInfo allows it. It adds the SSL version
                    // from SslVersionProvider, which the timeout reports do not include.
                    if (AppInfo.shouldReportSsl(context)) {
                        errorStringBuilder = new StringBuilder();
                        msg = new HashMap<String, String>();
                        msg.put("err_no", errorCode + "");
                        msg.put("err_msg", errorMsg);
                        msg.put("err_exc", e.toString());
                        String time = System.currentTimeMillis() + "";
                        msg.put("err_time", time);
                        msg.put("err_url", url);
                        String sslVersion = SslVersionProvider.getInstance().getSslVersion(context);
                        msg.put("err_sslversion", sslVersion);
                        errorStringBuilder.append("err_no:").append(errorCode).append(",");
                        errorStringBuilder.append("err_msg:").append(errorMsg).append(",");
                        errorStringBuilder.append("err_exc").append(e.toString()).append(",");
                        errorStringBuilder.append("err_time:").append(time).append(",");
                        errorStringBuilder.append("url:").append(url).append(",");
                        errorStringBuilder.append("err_sslversion:").append(sslVersion);
                        CommonLog.error("ssldata", errorStringBuilder.toString());
                        ModuleLauncher.launch(null, "sdk_http_ssl_err_info_656", msg);
                    }
                }
                // Clearing this flag is the only way to get a second pass, and only for hosts that
                // took the host-specific client.
                useLocalCertificate = false;
            } catch (ConnectTimeoutException e) { // 异常日志记录
                CommonLog.error("HttpExecutor", "http exec error on ", url, " ", e);
                errorCode = 4;
                errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_time_out);
                StringBuilder errorStringBuilder;
                HashMap<String, String> msg;
                errorStringBuilder = new StringBuilder();
                msg = new HashMap<String, String>();
                msg.put("err_no", errorCode + "");
                msg.put("err_msg", errorMsg);
                msg.put("err_exc", e.toString());
                String time = System.currentTimeMillis() + "";
                msg.put("err_time", time);
                msg.put("err_url", url);
                msg.put("err_net_type", NetworkTools.getActiveNetworkName(this.context));
                errorStringBuilder.append("err_no:").append(errorCode).append(",");
                errorStringBuilder.append("err_msg:").append(errorMsg).append(",");
                errorStringBuilder.append("err_exc").append(e.toString()).append(",");
                errorStringBuilder.append("err_time:").append(time).append(",");
                errorStringBuilder.append("url:").append(url);
                CommonLog.error("ssldata", errorStringBuilder.toString());
                ModuleLauncher.launch(null, "sdk_http_timeout_err_info", msg);
            } catch (SocketTimeoutException e) { // 异常日志记录
                CommonLog.error("HttpExecutor", "http exec error on ", url, " ", e);
                errorCode = 4;
                errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_time_out_response);
                StringBuilder errorStringBuilder;
                HashMap<String, String> msg;
                errorStringBuilder = new StringBuilder();
                msg = new HashMap<String, String>();
                String time;
                msg.put("err_no", errorCode + "");
                msg.put("err_msg", errorMsg);
                msg.put("err_exc", e.toString());
                time = System.currentTimeMillis() + "";
                msg.put("err_time", time);
                msg.put("err_url", url);
                msg.put("err_net_type", NetworkTools.getActiveNetworkName(this.context));
                errorStringBuilder.append("err_no:").append(errorCode).append(",");
                errorStringBuilder.append("err_msg:").append(errorMsg).append(",");
                errorStringBuilder.append("err_exc").append(e.toString()).append(",");
                errorStringBuilder.append("err_time:").append(time).append(",");
                errorStringBuilder.append("url:").append(url);
                CommonLog.error("ssldata", errorStringBuilder.toString());
                ModuleLauncher.launch(null, "sdk_http_timeout_err_info", msg);
            } catch (Throwable e) {
                //http异常
                CommonLog.error("HttpExecutor", "http exec error on ", url, " ", e);
                // Any other failure, including I/O errors and runtime exceptions, becomes error
                // code 2.
                errorCode = 2;
                errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_io_exception);

                HashMap<String, String> msg;
                msg = new HashMap<String, String>();
                msg.put("err_no", errorCode + "");
                msg.put("err_msg", errorMsg);
                msg.put("err_exc", e.toString());
                String time = System.currentTimeMillis() + "";
                msg.put("err_time", time);
                msg.put("err_url", url);
                // The first such error in the process hands the report to NetConnectionTestTask,
                // which checks connectivity before reporting. Later errors are marked as not
                // retried and are reported directly.
                if (networkErrorCount == 0) {
                    msg.put("err_isretry_net", "是");
                    NetConnectionTestTask netConnectionTestTask;
                    netConnectionTestTask = new NetConnectionTestTask(msg, "http://u.portal.example/", "sdk_http_neterr_err_info", this.context);
                    netConnectionTestTask.execute("");
                    networkErrorCount++;
                } else {
                    msg.put("err_net_type", NetworkTools.getActiveNetworkName(this.context));
                    msg.put("err_isretry_net", "否");
                    msg.put("err_retry_url", "否");
                    msg.put("err_retry_status", "否");
                    CommonLog.error("ssldata", "err_no:" + errorCode + ",err_msg:" + errorMsg + ",err_exc" + e.toString() + ",err_net_type:" + NetworkTools.getActiveNetworkName(this.context) + ",url:" + url);
                    ModuleLauncher.launch(null, "sdk_http_neterr_err_info", msg);
                }
            } finally {
                // A new client is created on every pass, so each one is closed here whether the
                // pass succeeded or failed.
                if (httpClient != null) {
                    httpClient.close();
                }
            }

            CommonLog.debug("HttpExecutor", "useLocalCertificate=", useLocalCertificate);
            CommonLog.debug("HttpExecutor", "retryNoCertificate=", retryNoCertificate);
        } while (!useLocalCertificate && !retryNoCertificate);

        // Illegal content
        boolean invalidContent;
        // Content is valid only when the request got a response and the decoded body parses as a
        // JSON object. A JSON array or plain text counts as invalid.
        if (errorCode == 0 && !TextUtils.isEmpty(content)) {
            try {
                new JSONObject(content);
                invalidContent = false;
            } catch (Exception e) {
                CommonLog.error("HttpExecutor", e.toString());
                invalidContent = true;
            }
        } else {
            invalidContent = true;
        }
        // WAP apn tips
        if (invalidContent && AppInfo.isWapNetwork(this.context)) {
            // On a WAP network invalid content is reported as error code 5, replacing any earlier
            // code. A failed request and a non-JSON body both get the same WAP tip.
            errorMsg = HttpErrorMessages.getErrorMessage(HttpErrorMessages.ErrorType.http_apn_wap_tips);
            errorCode = 5;
        }
        CommonLog.debug("HttpExecutor", "execute()  --> errorCode = ", errorCode + ",  errorMsg = ", errorMsg, ", content = ", content);
        // Content is passed on even when an error code is set, so a body received before a failure
        // is kept.
        String jsonResult = ResponseBuilder.build(errorCode, errorMsg, content);
        return jsonResult;
    }

    public static HttpExecutor getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Always creates a new executor, so cookies are not shared between getInstance calls.
     */
    public static HttpExecutor getInstance(Context context, String userAgent) {
        HttpExecutor httpExecutor = new HttpExecutor(context, userAgent);
        return httpExecutor;
    }

    /**
     * Turns a response, which may be null, and its status code into a string. The status is -1
     * when there is no response.
     */
    public static interface ResponseHandler {
        public String handleResponse(HttpResponse response, int code);
    }

    /**
     * Reads the entity as UTF-8 text. It returns null for a null response or a read failure, and
     * it closes the stream either way.
     */
    public static final class StringResponseHandler implements ResponseHandler {
        @Override
        public String handleResponse(HttpResponse response, int code) {
            String result = null;
            if (null != response) {
                InputStream is = null;
                try {
                    is = HttpUtils.getContentStream(response.getEntity());
                    result = HttpUtils.readUtf8(is);
                } catch (Exception e) {
                    CommonLog.error("HttpExecutor", e.toString());
                } finally {
                    try {
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                        CommonLog.error("HttpExecutor", e.toString());
                    }
                }
            }
            return result;

        }
    }

    /**
     * With a non-empty key it returns EncryptUtil's Base64 decryption of the content. Otherwise
     * the content is returned unchanged.
     */
    private static String decrypt(String url, String Key, String content) {
        CommonLog.debug("HttpExecutor", "content=", content);
        if (!TextUtils.isEmpty(Key)) {
            return EncryptUtil.decryptBase64(content, Key);
        }
        return content;
    }

    /**
     * Returns the active network's extra info only if that network is available, and "" when there
     * is none or on any exception. getExtraInfo itself may return null, which getApnProxy treats
     * as empty.
     */
    private static String getNetworkExtraInfo(Context context) {
        String apnInfo = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                apnInfo = info.getExtraInfo();
            }
        } catch (Exception e) {
            CommonLog.error("HttpExecutor", e.toString());
        }
        return apnInfo;
    }

    /**
     * Matches the APN name by prefix after lowercasing, so "CMWAP" and "cmwap" give the same
     * proxy. Names starting with uniwap or 3gwap, cmwap and ctwap each map to a fixed proxy host
     * on port 80. Any other name, null or empty gives null, meaning no proxy.
     */
    @SuppressLint("DefaultLocale")
    public static HttpHost getApnProxy(String apnInfo) {
        if (!TextUtils.isEmpty(apnInfo)) {
            CommonLog.debug("HttpExecutor", "getApnProxy : ", apnInfo);
            final String current = apnInfo.toLowerCase();
            // uniwap，3gwap
            if (current.startsWith("uniwap") || current.startsWith("3gwap")) {
                return new HttpHost("10.0.0.172", 80);
            }
            // cmwap
            if (current.startsWith("cmwap")) {
                return new HttpHost("10.0.0.172", 80);
            }
            // ctwap
            if (current.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        return null;
    }

    /**
     * Fills in only the headers the request does not already carry, so values set by callers or by
     * postEntity win.
     */
    private void addDefaultHeaders(HttpUriRequest httpUriRequest) {
        if (!httpUriRequest.containsHeader("User-Agent")) {
            httpUriRequest.setHeader("User-Agent", this.userAgent);
        }

        if (!httpUriRequest.containsHeader("Content-Type")) {
            CommonLog.debug("HttpExecutor", "Http Content-Type --> application/x-www-form-urlencoded");
            httpUriRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
        }

        if (!httpUriRequest.containsHeader("Accept-Encoding")) {
            CommonLog.debug("HttpExecutor", "Http Accept-Encoding --> gzip, deflate");
            httpUriRequest.setHeader("Accept-Encoding", "gzip, deflate");
        }

        // buildCookieHeader falls back to DefaultCookies, so the isEmpty check skips the header
        // only when that default is empty too. A Cookie header already on the request is never
        // replaced.
        String value = buildCookieHeader();
        if (!httpUriRequest.containsHeader("Cookie") && !TextUtils.isEmpty(value)) {
            CommonLog.debug("HttpExecutor", "Http Cookie --> ", value);
            httpUriRequest.setHeader("Cookie", value);
        }
    }

    /**
     * Swaps the host name in the URL for the IP and keeps the name in the Host header. For https
     * it also makes certificate checks use the name. Any exception is only printed, so the request
     * may come back partly rewritten or unchanged.
     */
    private HttpUriRequest rewriteUrlToIp(SafeHttpClient client, HttpUriRequest request, String url, String host, final String ip) {
        try {
            String newUrl = url.replace(host, ip);
            CommonLog.debug("HttpExecutor", "new url: ", newUrl);
            // Only HttpRequestBase lets the URI be changed; for other request types the URL is
            // left as it was.
            if (request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(new URI(newUrl));
            }
            // Keeps the original name in the Host header so the server can route the request even
            // though the connection goes to the IP.
            request.setHeader("Host", host);
            if (url.startsWith("https")) {
                Scheme scheme = client.getConnectionManager().getSchemeRegistry().getScheme("https");
                org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory = (SSLSocketFactory) scheme.getSocketFactory();
                final String parentHost = host;
                // The verifier is installed on this client's https socket factory, so it affects
                // only this client. When the connection peer is the IP, the certificate is checked
                // against the original host name, strictly, including wildcard rules.
                sslSocketFactory.setHostnameVerifier(new AbstractVerifier() {
                    @Override
                    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                        CommonLog.debug("HttpExecutor", "on verify host: ", host, " ip: ", ip);
                        if (ip.equals(host)) {
                            host = parentHost;
                        }
                        CommonLog.debug("HttpExecutor", "parent verify host: ", host, " ip: ", ip);
                        super.verify(host, cns, subjectAlts, true);
                    }
                });
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return request;
    }
}
