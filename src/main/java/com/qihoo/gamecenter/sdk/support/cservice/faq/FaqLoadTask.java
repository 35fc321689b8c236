/*
 * Fetches the FAQ JSON with a GET request through the HttpExecutor obtained for the task's
 * context.
 */
package com.qihoo.gamecenter.sdk.support.cservice.faq;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.domain.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;

public class FaqLoadTask extends BaseAsyncTask {

    private HttpExecutor client = null;

    public FaqLoadTask(Context context, Intent intent) {
        super(context, intent);
        client = HttpExecutor.getInstance(context);

    }

    /**
     * Ignores args and returns whatever client.get returns for the fixed FAQ address.
     */
    @Override
    protected String doRequest(String... args) {
        final String url = "https://mgame.gamesdk.example/feedback/faq.json";
        return client.get(url);
    }

}
