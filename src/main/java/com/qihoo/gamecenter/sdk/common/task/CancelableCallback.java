/*
 * Turns a raw reply string into an error code, a message and a content object, shows a toast for
 * non-zero codes, and passes all three to onJsonResult unless cancel was called first.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback extends ResultCallback {
    private boolean cancelled = false;

    /**
     * Once set, the flag is never cleared, so every later result is dropped.
     */
    public void cancel() {
        this.cancelled = true;
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onResult(String result, Context context) {
        CommonLog.debug("CancelableCallback", "result=", result);

        if(!isCancelled()) {
            // These defaults are kept when result is empty or not valid JSON: onJsonResult then
            // gets -1, the parse-error text and null content.
            int errno = -1;
            String msg = "JSON PARSE ERROR!!!";
            JSONObject content = null;

            try {
                if(!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 when error_code is missing, which counts as success and
                    // suppresses the toast.
                    errno = json.optInt("error_code");
                    msg = json.optString("error_msg");
                    showErrorToast(context, errno, msg);
                    content = json.optJSONObject("content");

                    onJsonResult(errno, msg, content);
                    // Returning here avoids a second onJsonResult call below.
                    return;
                }
            } catch (JSONException e) {
                CommonLog.error("CancelableCallback", e.toString());
            }
            onJsonResult(errno, msg, content);
        }
    }

    protected void showErrorToast(Context context, int errno, String msg) {
        if(errno != 0) {
            if(!TextUtils.isEmpty(msg)) {
                AppInfo.showError(context, errno, msg, false);
            }
        }
    }

    public abstract void onJsonResult(int errno, String msg, JSONObject content);

}
