/*
 * Immutable snapshot of one HTTP reply. HttpRequest2.readResponse writes the package-private
 * fields of ResponseBuilder, then passes the builder to the constructor. Only statusCode,
 * statusMessage and content are public, and the rest sit behind private getters.
 */
package com.calvoria.ij.net;

public final class HttpResponse2 {
    private final String requestMethod;
    /**
     * -1 when the server sends no Content-Length, since getContentLength returns -1 then.
     */
    private final int contentLength;
    private final String contentType;
    /**
     * Taken from getResponseCode, which gives -1 when the reply is not valid HTTP.
     */
    public final int statusCode;
    public final String statusMessage;
    /**
     * Holds the error body for status 400 and up, or the empty string when no stream was
     * available. Otherwise it holds the lines, each ending in CRLF.
     */
    public final String content;

    public HttpResponse2(ResponseBuilder builder){
        statusCode = ResponseBuilder.getStatusCode(builder);
        statusMessage = ResponseBuilder.getStatusMessage(builder);
        requestMethod = ResponseBuilder.getRequestMethod(builder);
        contentType = ResponseBuilder.getContentType(builder);
        contentLength = ResponseBuilder.getContentLength(builder);
        content = ResponseBuilder.getContent(builder);
    }

    private int getStatusCode() {
        return statusCode;
    }

    private String getStatusMessage() {
        return statusMessage;
    }

    private String getRequestMethod() {
        return requestMethod;
    }

    private String getContentType() {
        return contentType;
    }

    private int getContentLength() {
        return contentLength;
    }

    /**
     * True for 200 through 299: 204 passes, while 199 and 300 fail.
     */
    private boolean isSuccessful(){
        return statusCode>199 && statusCode<300;
    }

    private String getContent() {
        return content;
    }


    /**
     * Plain holder whose fields are set directly within the package. Its setters and build are
     * private, so the public constructor of HttpResponse2 is the way to produce a response.
     */
    public static final class ResponseBuilder{
        String requestMethod;
        int contentLength;
        String contentType;
        int statusCode;
        String statusMessage;
        String content;


        public ResponseBuilder(){

        }
        private ResponseBuilder setStatusCode(int code){
            statusCode = code;
            return this;
        }

        private ResponseBuilder setStatusMessage(String msg){
            statusMessage = msg;
            return this;
        }

        private ResponseBuilder setRequestMethod(String method){
            requestMethod = method;
            return this;
        }

        private ResponseBuilder setContentType(String type){
            contentType = type;
            return this;
        }

        private ResponseBuilder setContentLength(int length){
            contentLength = length;
            return this;
        }

        private ResponseBuilder setContent(String c){
            content = c;
            return this;
        }

        private HttpResponse2 build(){
            return new HttpResponse2(this);
        }

        private static int getStatusCode(ResponseBuilder builder){
            return builder.statusCode;
        }

        private static String getStatusMessage(ResponseBuilder builder){
            return builder.statusMessage;
        }


        private static String getRequestMethod(ResponseBuilder builder){
            return builder.requestMethod;
        }

        private static String getContentType(ResponseBuilder builder){
            return builder.contentType;
        }

        private static int getContentLength(ResponseBuilder builder){
            return builder.contentLength;
        }

        private static String getContent(ResponseBuilder builder){
            return builder.content;
        }
    }
}
