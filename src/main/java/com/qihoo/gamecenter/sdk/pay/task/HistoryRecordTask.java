/*
 * Fetches the next page of payment history for the user named in the Intent, with pages fixed at
 * 15 records. The page number is derived from how many records the caller already holds. The
 * signed query is encrypted under a fresh key and posted. The raw response string goes first to
 * the base deliverResult and then to an optional HistoryListener.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class HistoryRecordTask extends BaseAsyncTask {
    /**
     * Number of records already loaded, fixed at construction. A new task is needed for each
     * further page.
     */
    private int count;
    private HistoryListener listener;
    private final int pageSize = 15;

    public interface HistoryListener {
        void onResult(String result);
    }

    @Override
    protected String doInBackground(String... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    public HistoryRecordTask(Context context, int count, Intent intent) {
        super(context, intent);
        this.count = count;
    }

    public void setListener(HistoryListener historyListener) {
        this.listener = historyListener;
    }

    @Override
    protected String doRequest(String... args) {
        return buildRequest(args);
    }

    private String buildRequest(String... args) {
        int loaded = this.count;
        // Counts the pages already covered, rounding a partial page up. A count of 30 gives 2 and
        // a count of 20 also gives 2, so both request page 3.
        int loadedPages = loaded % 15 == 0 ? loaded / 15 : (loaded / 15) + 1;
        // Next page to request, based on the number of records already loaded
        int page;
        if (this.count == 0) {
            page = 1;
        } else {
            page = loadedPages + 1;
        }
        TreeMap params = new TreeMap();
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(15));
        params.put("app_key", AppInfo.getAppKey(this.context));
        params.put("user_id", this.intent.getStringExtra("qihoo_user_id"));
        params.put("access_token", this.intent.getStringExtra("access_token"));
        params.put("order_type", this.intent.getStringExtra("order_type"));
        // The value all means no filter, so the type parameter is sent only for other values.
        String type = this.intent.getStringExtra("Type");
        if (!type.equals("all")) {
            params.put("type", type);
        }
        // The millisecond timestamp makes each signed query differ from the last.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        PayLog.debug("HistoryRecordTask", "count = ", Integer.valueOf(this.count));
        PayLog.debug("HistoryRecordTask", "page = ", Integer.valueOf(page));
        String query = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(this.context));
        PayLog.debug("HistoryRecordTask", "https://gamepay.example/page/history_list_v2", "?", query);
        // The per-request key is kept in requestKey and passed to post along with the encrypted k
        // and d pair.
        this.requestKey = AppInfo.generateKey();
        String encryptedData = EncryptUtil.encryptBase64(query, this.requestKey);
        String encryptedKey = KeyProvider.getInstance().encryptKey(this.requestKey);
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("k", encryptedKey));
        pairs.add(new BasicNameValuePair("d", encryptedData));
        return this.settings.post(pairs, "https://gamepay.example/page/history_list_v2", this.requestKey);
    }

    @Override
    protected void deliverResult(String result) {
        super.deliverResult(result);
        // The listener is optional. Without one, the result reaches only the base class handler.
        HistoryListener historyListener = this.listener;
        if (historyListener != null) {
            historyListener.onResult(result);
        }
    }
}
