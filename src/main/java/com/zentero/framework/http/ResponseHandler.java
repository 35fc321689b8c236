package com.zentero.framework.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.zentero.framework.Logger;

/**
 * 接收异步HTTP操作服务器返回值的处理类.
 * <p>
 * 异步HTTP操作返回的数据在 {@link #onSuccess(org.apache.http.Header[], Object returnObj)} 中处理.<br/>
 * {@link #onFailed(int errorCode)} 中可获得异步HTTP操作失败的详细原因.
 * <p/>
 * 异步请求时, ResponseHandler 的 {@link #onSuccess(org.apache.http.Header[], Object returnObj)},
 * {@link #onFailed(int errorCode)}, {@link #onStart()}, {@link #onFinish()}
 * 等方法 通过UI线程的 Handler 执行，因此可以在这些方法中执行UI修改的操作.
 */
public abstract class ResponseHandler implements RequestCallback {

    private static final int MSG_CODE_START = 100;
    private static final int MSG_CODE_SUCCESS = 101;
    private static final int MSG_CODE_FAILED = 102;
    private static final int MSG_CODE_FINISH = 103;
    private static final int MSG_CODE_RETRY = 104;
    private static final int MSG_CODE_CANCEL = 105;
    private static final int MSG_CODE_UP_P = 106;
    private static final int MSG_CODE_DOWN_P = 107;
    private static final int MSG_CODE_CUSTOM = 108;
    private UiHandler mUISyncHandler;
    private boolean mIsAsyncRequest;
    private long mLastNotifyTime;
    private final static int NOTIFY_INTERVAL = 1000;
    private String mCharset;
    private static final String TAG = "BaseResponseHandler";

    private static class UiHandler extends Handler {
        private WeakReference handlerRef;

        UiHandler(ResponseHandler handler) {
            super();
            handlerRef = new WeakReference(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            ResponseHandler handler = (ResponseHandler) handlerRef.get();
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }

    public ResponseHandler() {
        this("UTF-8");
    }

    public ResponseHandler(String charset) {
        if (TextUtils.isEmpty(charset)) {
            mCharset = "UTF-8";
        } else {
            mCharset = charset;
        }
    }

    private void handleMessage(Message msg) {
        Object[] result = (Object[]) msg.obj;
        switch (msg.what) {
            case MSG_CODE_START:
                onStart();
                return;
            case MSG_CODE_SUCCESS:
                onSuccess((Header[]) result[0], result[1]);
                return;
            case MSG_CODE_FAILED:
                onFailed((Integer) result[0]);
                return;
            case MSG_CODE_FINISH:
                onFinish();
                return;
            case MSG_CODE_RETRY:
                onRetry((Integer) result[0], (Exception) result[1]);
                return;
            case MSG_CODE_CANCEL:
                onCancel();
                return;
            case MSG_CODE_UP_P:
                onUploadProgress((Integer) result[0], (Integer) result[1]);
                return;
            case MSG_CODE_DOWN_P:
                onDownloadProgress((Integer) result[0], (Integer) result[1]);
                return;
            case MSG_CODE_CUSTOM:
                onMessageRecieve((Message) result[0]);
                return;
            default:
        }
    }

    private void postMessage(Message msg) {
        if (!mIsAsyncRequest) {
            handleMessage(msg);
        } else {
            Thread t = Thread.currentThread();
            if (!t.isInterrupted() && t.isAlive()) mUISyncHandler.sendMessage(msg);
        }
    }

    private Message obtainMessage(int responseMessage, Object... _params) {
        Message msg;
        if (mIsAsyncRequest) {
            msg = Message.obtain(mUISyncHandler);
        } else {
            msg = new Message();
        }

        msg.what = responseMessage;
        msg.obj = _params;
        return msg;
    }

    /**
     * 发送一个消息执行 onStart() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     */
    @Override
    public final void sendStartMessage() {
        postMessage(obtainMessage(MSG_CODE_START));
    }

    /**
     * 发送一个消息执行 onSuccess() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     *
     * @param headers  HTTP 请求返回的HTTP头部.
     * @param response HTTP 请求的服务器响应值.
     */
    @Override
    public void sendSuccessMessage(Header[] headers, Object response) {
        postMessage(obtainMessage(MSG_CODE_SUCCESS, headers, response));
    }

    /**
     * 发送一个消息执行 onFailed() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     *
     * @param errorCode 错误代码.
     */
    @Override
    public void sendFailedMessage(int errorCode) {
        postMessage(obtainMessage(MSG_CODE_FAILED, errorCode));
    }

    /**
     * 发送一个消息执行 onFinish() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     */
    @Override
    public final void sendFinishMessage() {
        postMessage(obtainMessage(MSG_CODE_FINISH));
    }

    /**
     * 发送一个消息执行 onRetry() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     *
     * @param failedCount HTTP 请求失败次数.
     * @param exception   HTTP 请求发生的异常.
     */
    @Override
    public final void sendRetryMessage(int failedCount, Exception exception) {
        postMessage(obtainMessage(MSG_CODE_RETRY, failedCount, exception));
    }

    /**
     * 发送一个消息执行 onCancel() 操作.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     */
    @Override
    public final void sendCancelMessage() {
        postMessage(obtainMessage(MSG_CODE_CANCEL));
    }

    /**
     * 发送一个消息执行 onUploadProgress() 操作, 两次通知间隔至少 NOTIFY_INTERVAL 毫秒.
     * 异步请求时消息被发送到UI线程的 Handler, 否则在当前线程直接执行.
     *
     * @param current 当前为止数据传输进度.
     * @param total   数据传输总量.
     */
    @Override
    public final void sendRequestProgressMessage(int current, int total) {
        if (total > 0 && current >= 0) {
            if (System.currentTimeMillis() - mLastNotifyTime >= NOTIFY_INTERVAL) {
                mLastNotifyTime = System.currentTimeMillis();
                postMessage(obtainMessage(MSG_CODE_UP_P, current, total));
            }
        }
    }

    /**
     * 标识当前 {@link ResponseHandler} 对象是否用于处理异步HTTP请求的响应.
     * 异步请求只能在主线程中设置.
     */
    void setIsAsyncRequest(boolean isAsyncRequest) {
        boolean isUiThread = (Looper.myLooper() != null
                && Looper.getMainLooper() == Looper.myLooper());
        if (!isUiThread && isAsyncRequest) {
            Logger.debug(TAG,
                    "can not handle the asyncrequest which is not create from mainthread !");
            throw new UnsupportedOperationException(
                    "can not handle the asyncrequest which is not create from mainthread !");
        }
        mUISyncHandler = new UiHandler(this);
        mIsAsyncRequest = isAsyncRequest;
    }

    /**
     * 当前HTTP请求即将开始执行时被调用.
     */
    public void onStart() {
        // Default empty
    }

    /**
     * 当HTTP请求成功完成后被调用.
     *
     * @param headers  服务器响应的HTTP头部.
     * @param response {@link #processResponse(Header[], org.apache.http.HttpEntity)} 方法的返回值.
     */
    public abstract void onSuccess(Header[] headers, Object response);

    /**
     * 当HTTP请求失败时被调用.
     *
     * @param errorCode 错误代码.
     */
    public abstract void onFailed(int errorCode);

    /**
     * 当HTTP请求开始重试时被调用.
     *
     * @param failedCount 当前请求失败次数.
     * @param exception   重试发生的异常.
     */
    public void onRetry(int failedCount, Exception exception) {
        // Default empty
    }

    /**
     * 当HTTP请求时被取消时被调用.
     */
    public void onCancel() {
        // Default empty
    }

    /**
     * 当HTTP请求执行完成后被调用.
     */
    public void onFinish() {
        // Default empty
    }

    /**
     * 当HTTP请求上传进度发生变化时被调用.
     *
     * @param current 当前请求完成的传输量.
     * @param total   整个请求传输总量.
     */
    public void onUploadProgress(int current, int total) {
        // Default empty
    }

    public void onDownloadProgress(int current, int total) {
        // Default empty
    }

    public void onMessageRecieve(Message msg) {
        // Default empty
    }

    /**
     * 使用构造时指定的字符集将 HttpEntity 的数据转换为字符串.
     */
    protected final String getEntityString(HttpEntity entity) throws IOException {
        return EntityUtils.toString(entity, mCharset);
    }

    /**
     * 通过这个方法可以将一个标准 HttpEntity 对象转换为JSONOBject对象. <br>
     * 其中在处理数据期间调用 getEntityString() 方法 处理结果数据编码问题.
     * 最终返回一个使用JSON进行序列化的对象.如果失败则返回NULL.
     *
     * @param entity HTTP 请求返回的数据对象.
     * @return 解析后的JSONOBject对象.解析失败将返回NULL.
     */
    protected final JSONObject getEntityJSONObject(HttpEntity entity) throws IOException {
        String json = getEntityString(entity);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            Logger.debug(TAG, "wrong json format : " + json);
        }

        return jsonObj;
    }

    /**
     * 将Http实体相关的信息(文本或二进制)转换为相应的对象后返回, 该方法可由客户端覆盖以提供自定义处理.
     *
     * @param headers {@link org.apache.http.Header} 服务器返回的HTTP头部.
     * @param entity  HTTP实体.
     * @return 关联到处理器的实体信息的对象表现形式.
     */
    @Override
    public abstract Object processResponse(Header[] headers, HttpEntity entity);

}
