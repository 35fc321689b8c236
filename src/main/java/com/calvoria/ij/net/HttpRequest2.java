/*
 * Performs one HTTP request over HttpURLConnection using settings gathered in a Builder. Params
 * and headers are flat lists of alternating keys and values. GET sends params as a URL-encoded
 * query string. POST writes them URL-encoded into the body, followed directly by the raw body
 * text. executeSync connects, sends and reads the reply on the calling thread, while execute2
 * hands the same work to a RequestTask that delivers to the callback stored by createWithCallback.
 */
package com.calvoria.ij.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class HttpRequest2 {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final String CHARSET = "UTF-8";
    private HttpURLConnection connection;
    private String url;
    private List<String> params;
    private List<String> headers;
    private HttpMethod method;
    private String body;

    private ResponseCallback lastCallback;


    /**
     * Copies the builder's list references, not the lists, so the request shares the builder's
     * params and headers.
     */
    private HttpRequest2(Builder builder){
        url = Builder.getUrl(builder);
        params = Builder.getParams(builder);
        headers = Builder.getHeaders(builder);
        method = Builder.getMethod(builder);
        body = Builder.getBody(builder);
    }

    private static HttpRequest2 create(Builder builder){
        return createWithCallback(builder,null);
    }

    public static HttpRequest2 createWithCallback(Builder builder,ResponseCallback callback){
        HttpRequest2 request = new HttpRequest2(builder);
        request.lastCallback = callback;
        return request;
    }

    /**
     * getResponseCode completes the exchange. For codes 400 and up the body comes from the error
     * stream, and a null stream yields the empty string. The connection is disconnected even if
     * reading fails, and a null from readStream is turned into an IOException.
     */
    private static HttpResponse2 readResponse(HttpURLConnection conn) throws IOException {
        HttpResponse2.ResponseBuilder builder = new HttpResponse2.ResponseBuilder();
        builder.statusCode = conn.getResponseCode();
        builder.statusMessage = conn.getResponseMessage();
        builder.requestMethod = conn.getRequestMethod();
        builder.contentType = conn.getContentType();
        builder.contentLength = conn.getContentLength();
        try {
            InputStream in = builder.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            builder.content = in == null ? "" : readStream(in);
        } finally {
            conn.disconnect();
        }
        if (builder.content == null) {
            throw new IOException("Failed to read response body");
        }

        HttpResponse2 response = new HttpResponse2(builder);
        return response;
    }

    /**
     * Appends CRLF after every line, including the last, so "a\nb" comes back as "a\r\nb\r\n". The
     * reader uses the platform default charset, and null tells readResponse that reading failed.
     */
    private static String readStream(InputStream is) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\r\n");
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    /**
     * Form-style UTF-8 encoding, so a space becomes + and & becomes %26. UTF-8 is always
     * supported, so the checked exception is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only values are encoded. The last character is always removed: params a and "x y" give
     * root?a=x+y, and with no params the removed '?' leaves root unchanged. An odd-length list
     * throws IndexOutOfBoundsException.
     */
    private String buildUrlWithQuery(String root){
        StringBuilder builder = new StringBuilder();
        builder.append(root);
        builder.append('?');
        for(int i=0;i<params.size();i+=2) {
            builder.append(params.get(i));
            builder.append('=');
            builder.append(encode(params.get(i+1)));
            builder.append('&');
        }
        builder.deleteCharAt(builder.length()-1);

        return builder.toString();
    }

    /**
     * GET 请求：参数拼接到 Url 后再连接
     * @throws IOException
     */
    private void connectGet() throws IOException{
        URL finalUrl = new URL(buildUrlWithQuery(url));
        connection = (HttpURLConnection) finalUrl.openConnection();
        connection.setRequestMethod(String.valueOf(method));
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);

        connection.setDoInput(true);
        connection.setUseCaches(false);

        // Headers must be applied before connect, because HttpURLConnection refuses new request
        // properties once connected.
        applyHeaders();

        connection.connect();
    }

    private void applyHeaders(){
        if(null != headers && headers.size()>0){
            for(int i=0; i< headers.size();i+=2){
                // setRequestProperty replaces an earlier value for the same key, so a repeated
                // header keeps only its last value.
                connection.setRequestProperty(headers.get(i),headers.get(i+1));
            }
        }
    }

    private void connectPost() throws IOException {
        URL finalUrl = new URL(url);
        connection = (HttpURLConnection) finalUrl.openConnection();
        connection.setRequestMethod(String.valueOf(method));
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        applyHeaders();

        connection.connect();

        // Params are written first and the body is appended with no separator, so setting both
        // produces one run of text. ApiService sets only a body.
        writeParams();

        if(null != body && !body.isEmpty()){
            connection.getOutputStream().write(body.getBytes(CHARSET));
        }
    }


    /**
     * Same layout as connectPost's writes, except that param values go in without URL encoding.
     */
    private void writeParamsAndBody() throws IOException{

        if(null != params && params.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i=0; i< params.size();i+=2) {
                builder.append(params.get(i));
                builder.append('=');
                builder.append(params.get(i+1));
                builder.append('&');
            }
            builder.deleteCharAt(builder.length()-1);

            connection.getOutputStream().write(builder.toString().getBytes(CHARSET));
        }

        if(null != body && !body.isEmpty()){
            connection.getOutputStream().write(body.getBytes(CHARSET));
        }
    }

    private void writeParams() throws IOException{

        if(null != params && params.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i=0; i< params.size();i+=2) {
                builder.append(params.get(i));
                builder.append('=');
                builder.append(encode(params.get(i+1)));
                builder.append('&');
            }
            builder.deleteCharAt(builder.length()-1);

            connection.getOutputStream().write(builder.toString().getBytes(CHARSET));
        }
    }

    private void writeBody() throws IOException{

        if(null != body && !body.isEmpty()){
            connection.getOutputStream().write(body.getBytes(CHARSET));
        }
    }


    /**
     * Blocks the calling thread, subject to the connect and read timeouts. IOExceptions from
     * connecting, writing or reading propagate to the caller.
     */
    public  HttpResponse2 executeSync() throws IOException{
        if(method == HttpMethod.POST){
            connectPost();
        }else{
            connectGet();
        }

        HttpResponse2 response = null;
        response = readResponse(connection);
        return response;
    }

    /**
     * 异步执行，结果通过 AsyncTask 回调给 callback
     */
    public void execute2(){
        // Passes the connection field as it stands, which is null unless a connect method already
        // ran on this request.
        new RequestTask(this,connection,lastCallback).execute();
    }


    /**
     * method defaults to GET. ApiService assigns the public body and method fields directly.
     */
    public static final class Builder{
        String url;
        public String body;
        public HttpMethod method;
        List<String> params;
        List<String> headers;

        public Builder(){
            params = new ArrayList<>();
            headers = new ArrayList<>();
            method = HttpMethod.GET;
        }

        public Builder setUrl(String url){
            // Only null or empty URLs are rejected here, so a malformed one fails later in new
            // URL.
            if(null == url || url.isEmpty())
                throw new IllegalArgumentException("url can not be null or empty");
            this.url = url;

            return this;
        }

        private Builder setMethod(HttpMethod method){
            this.method = method;
            return this;
        }


        public Builder addParam(String key,String value){
            // Adds the key and then the value, keeping the pairs that readers walk two at a time.
            params.add(key);
            params.add(value);

            return this;
        }

        public Builder addHeader(String key,String value){
            headers.add(key);
            headers.add(value);
            return this;
        }

        private Builder setBody(String jsonBody){
            this.body = jsonBody;
            return this;
        }

        private HttpRequest2 build(){
            return new HttpRequest2(this);
        }

        private static String getUrl(Builder builder){
            return builder.url;
        }

        private static List getParams(Builder builder){
            return builder.params;
        }

        private static List getHeaders(Builder builder){
            return builder.headers;
        }

        private static HttpMethod getMethod(Builder builder){
            return builder.method;
        }

        private static String getBody(Builder builder){
            return builder.body;
        }
    }


}
