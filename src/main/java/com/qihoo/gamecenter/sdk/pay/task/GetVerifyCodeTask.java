/*
 * Requests a verification code for an order and a card phone number, and keeps a per-order
 * countdown. buildParams reads the user id and access token from the Intent given to the
 * constructor, and the order id and phone number from its arguments. It signs them with a
 * timestamp, then encrypts the signed query under a random key as the k and d post fields. On a
 * zero error code, parseResponse records the server's interval for that order in a static cache
 * shared by every instance. getInterval, getResponseMsg and setResponseMsg later read or update
 * that cache by order id.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetVerifyCodeTask extends HttpRequestTask {

    /**
     * Source of the user id and access token extras; it must be non-null when buildParams runs.
     */
    private Intent intent;

    public GetVerifyCodeTask(Context ctx, Intent i, Callback2 sl) {
        super(ctx, sl, true);
        intent = i;
    }

    @Override
    protected Map buildParams(Context ctx, String... args) {

        // Intent values are checked before the arguments; the first empty one returns null with an
        // error log.
        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            PayLog.error("OAGetVerifyCodeTask", "@GetBankTask: Qid is NULL!");
            return null;
        }

        String at = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(at)) {
            PayLog.error("OAGetVerifyCodeTask", "@GetBankTask: Access token is NULL!");
            return null;
        }

        String orderId = getArgAt(0, args);
        if (TextUtils.isEmpty(orderId)) {
            PayLog.error("OAGetVerifyCodeTask", "@GetBankTask: OrderId is NULL!");
            return null;
        }

        String number = getArgAt(1, args);
        if (TextUtils.isEmpty(number)) {
            PayLog.error("OAGetVerifyCodeTask", "@GetBankTask: Mobile number is NULL!");
            return null;
        }

        TreeMap tm = new TreeMap();
        tm.put("app_key", AppInfo.getAppKey(ctx));
        tm.put("user_id", qid);
        tm.put("order_id", orderId);
        tm.put("access_token", at);
        tm.put("card_phone", number);

        String t = String.valueOf(System.currentTimeMillis());
        tm.put("t", t);

        String kv = AppInfo.buildSignedQuery(tm, AppInfo.getAppSecret(ctx));

        PayLog.debug("OAGetVerifyCodeTask", getUrl());
        // extraParam is set before encryption, and that same key is what KeyProvider encrypts into
        // k.
        extraParam = AppInfo.generateRandomKey();
        String e = EncryptUtil.encryptBase64(kv, extraParam);
        String pk = KeyProvider.getInstance().encrypt(extraParam);
        TreeMap post = new TreeMap();
        post.put("k", pk);
        post.put("d", e);
        PayLog.debug("OAGetVerifyCodeTask", getUrl(), "?k=", pk, "&d=", e);
        return post;
    }

    protected VerifyCodeResult parseResponse(JSONObject json) {
        if (null != json) {
            VerifyCodeResult res = new VerifyCodeResult();
            int errorCode = json.optInt("error_code", -1);
            res.setErrorCode(errorCode);
            res.setErrorMsg(json.optString("error", ""));
            res.orderId = json.optString("order_id", "");
            // interval is read as an int and defaults to 0; order_id and error default to empty
            // strings.
            long interval = json.optInt("interval", 0);
            // Only a zero error code stores an interval. A missing error_code (-1) or any other
            // code leaves an earlier cache entry for the order untouched.
            if (errorCode != -1) {
                int code = errorCode;
                if (code == 0) {
                    // The error text is passed as the message, so getResponseMsg can later return
                    // it for this order.
                    VerifyCodeResult.setNewInterval(res.orderId, interval, res.getErrorMsg());
                }
            }
            return res;
        }
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://sdk.example/bankpay/getverify.json";
    }

    @Override
    protected String buildUrl(Context ctx, String... args) {
        return null;
    }

    @Override
    protected Object parseContent(JSONObject json) {
        return parseResponse(json);
    }

    public static class VerifyCodeResult {
        /**
         * Static map from order id to its latest IntervalEntry, shared across all tasks. Each
         * setNewInterval replaces the entry, and nothing in this class removes one.
         */
        private static HashMap<String, IntervalEntry> intevalCache = new HashMap<String, IntervalEntry>();
        private int errorCode;
        private String errorMsg;
        private String orderId;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        /**
         * Returns the seconds left, counting whole seconds since the entry was stored. Example: an
         * interval of 60 stored 25,400 ms ago gives 25 elapsed seconds and returns 35; after 70
         * seconds it returns 0. An empty or unknown id returns 0, and a stored interval of 0 or
         * less is returned as is.
         */
        public static long getInterval(String orderId) {
            long interval = 0L;
            if (!TextUtils.isEmpty(orderId)) {
                IntervalEntry intervalEntry = intevalCache.get(orderId);
                if (null != intervalEntry) {
                    interval = intervalEntry.getInterval();
                    long ts = intervalEntry.getTimestamp();
                    if (interval > 0L ) {
                        long currentTs = System.currentTimeMillis();
                        long seconds = (currentTs - ts) / 1000L;
                        if (seconds > interval) {
                            interval = 0L;
                        } else {
                            interval -= seconds;
                        }
                    }
                }
            }

            PayLog.debug("OAGetVerifyCodeTask", "GetInterval BindId: ", orderId, " | Interval: ", interval);
            return interval;
        }

        /**
         * Returns the message stored with the order's entry, or an empty string for an empty or
         * unknown id. It is null only if setResponseMsg stored null.
         */
        public static String getResponseMsg(String orderId) {
            String rst = "";

            if (!TextUtils.isEmpty(orderId)) {
                IntervalEntry intervalEntry = intevalCache.get(orderId);
                if (null != intervalEntry) {
                    rst = intervalEntry.getMessage();
                }
            }

            return rst;
        }

        /**
         * Only updates an existing entry, so setNewInterval must have run first; for an unknown or
         * empty id it does nothing. The countdown is not restarted.
         */
        public static void setResponseMsg(String orderId, String msg) {
            PayLog.debug("OAGetVerifyCodeTask", "SetResponseMsg BindId: ", orderId, " | Msg: ", msg);

            if (!TextUtils.isEmpty(orderId)) {
                IntervalEntry intervalEntry = intevalCache.get(orderId);
                if (null != intervalEntry) {
                    intervalEntry.setMessage(msg);
                }
            }
        }

        /**
         * For a non-empty id, starts a new countdown from now, replacing any earlier entry and its
         * message. Only the first msg value is kept, and an empty id is ignored.
         */
        public static void setNewInterval(String orderId, long interval, String... msg) {
            PayLog.debug("OAGetVerifyCodeTask", "SetNewInterval BindId: ", orderId, " | Interval: ", interval);

            if (TextUtils.isEmpty(orderId)) {
                return;
            }
            IntervalEntry intervalEntry = new IntervalEntry();
            intervalEntry.setInterval(interval);
            intervalEntry.setTimestamp(System.currentTimeMillis());

            String responseMsg = "";
            if (msg != null && msg.length > 0) {
                responseMsg = msg[0];
            }
            intervalEntry.setMessage(responseMsg);

            intevalCache.put(orderId, intervalEntry);
        }


    }

    /**
     * Per-order record of the countdown length in seconds, the millisecond time it was stored, and
     * a message.
     */
    private static class IntervalEntry {
        private long interval;
        private long timestamp;
        private String message;

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
