package com.ij.f.d.response;

/**
 * HTTP response.
 */
public final class Response2 {
    
    /** http status code. */
    public final int code;

    /** message. */
    private final String msg;

    /** the trace id. */
    private final String traceId;

    /** the timestamp. */
    private final String timestamp;

    /** the delay. */
    private final int delay;

    /** http response body. */
    public final String body;

    public Response2(Builder builder) {
        this.code = builder.code;
        this.msg = builder.msg;
        this.traceId = builder.traceId;
        this.timestamp = builder.timestamp;
        this.delay = builder.delay;
        this.body = builder.body;
    }

    /**
     * get the http status code.
     *
     * @return the http status code.
     */
    private int getCode() {
        return code;
    }

    /**
     * get msg.
     *
     * @return response message.
     */
    private String getMsg() {
        return msg;
    }

    /**
     * get trace id.
     *
     * @return trace id.
     */
    private String getTraceId() {
        return traceId;
    }

    /**
     * get timestamp.
     *
     * @return timestamp.
     */
    private String getTimestamp() {
        return timestamp;
    }

    /**
     * get delay.
     *
     * @return delay.
     */
    private int getDelay() {
        return delay;
    }

    /**
     * get if the response is success.
     * code >= 200 and code < 300.
     *
     * @return true if success.
     */
    private boolean isSuccess() {
        return code >= 200 && code < 300;
    }
    
    /**
     * get body.
     *
     * @return response body.
     */
    private String getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return "code=" + this.code + ";msg=" + this.msg + ";body=" + this.body;
    }

    public static final class Builder {
        
        /** http status code. */
        int code;

        /** message. */
        String msg;

        /** the trace id. */
        String traceId;

        /** the timestamp. */
        String timestamp;

        /** the delay. */
        int delay;

        /** http response body. */
        String body;

        private static int getCode(Builder builder) {
            return builder.code;
        }

        private Builder setCode(int code) {
            this.code = code;
            return this;
        }

        private static String getMsg(Builder builder) {
            return builder.msg;
        }

        private Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        private static String getTraceId(Builder builder) {
            return builder.traceId;
        }

        private Builder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        private static String getTimestamp(Builder builder) {
            return builder.timestamp;
        }

        private Builder setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        private static int getDelay(Builder builder) {
            return builder.delay;
        }

        private Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        private static String getBody(Builder builder) {
            return builder.body;
        }

        private Builder setBody(String body) {
            this.body = body;
            return this;
        }

        private Response2 build() {
            return new Response2(this);
        }
    }
}
