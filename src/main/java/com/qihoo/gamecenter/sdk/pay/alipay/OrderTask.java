/*
 * Runs one HTTP GET off the main thread and hands the raw response text, with the context the task
 * was built with, to the CancelableCallback's onResult. requestOrder and deliverResult are
 * protected, so a subclass can change the fetch or the delivery without touching the AsyncTask
 * steps.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.domain.HttpAgent;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;

/**
 * Fetches the order response for a URL in the background and hands it to the callback.
 */
public class OrderTask extends AsyncTask<String,Integer,String> {
    private CancelableCallback callback;
    private Context context;

    public OrderTask(Context context, CancelableCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String[] urls) {
        return requestOrder(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the UI thread, so the callback receives the response there.
        deliverResult(result);
    }

    protected String requestOrder(String[] urls)
    {
        // Only urls[0] is fetched; the agent comes from the shared instance for this context.
        HttpAgent httpAgent = HttpImageAgentImpl.getInstance(this.context);
        return httpAgent.get(urls[0]);
    }

    protected void deliverResult(String result)
    {
        this.callback.onResult(result, this.context);
    }
}
