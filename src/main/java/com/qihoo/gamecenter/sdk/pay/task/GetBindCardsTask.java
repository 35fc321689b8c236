/*
 * Fetches one page of a user's bound bank cards. buildParams needs three arguments in order: user
 * id, access token and page. It adds the app key, a millisecond timestamp and, when available,
 * quick_info and risk_control from CreditUtil, then signs the sorted map. The signed query is
 * encrypted with a fresh random key kept in the inherited extraParam field, and the key itself is
 * encrypted through KeyProvider, so the posted map holds only k and d. getUrl supplies the
 * endpoint, buildUrl returns null, and parseResponse turns the reply into a BindCardsResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.pay.credit.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBindCardsTask extends HttpRequestTask {

    public GetBindCardsTask(Context ctx, Callback2 sl) {
        super(ctx, sl, true);
    }

    @Override
    protected Map buildParams(Context ctx, String... args) {
        // Any empty argument stops the build with a debug log and a null map. Checks run in
        // argument order, so only the first missing value is logged.
        String userId = getArgAt(0, args);
        if (TextUtils.isEmpty(userId)) {
            PayLog.debug("OAGetBindCardsTask", "GetBindCards: acmeId is null!");
            return null;
        }

        String atData = getArgAt(1, args);
        if (TextUtils.isEmpty(atData)) {
            PayLog.debug("OAGetBindCardsTask", "GetBindCards: access token is null!");
            return null;
        }

        String page = getArgAt(2, args);
        if(TextUtils.isEmpty(page)){
            PayLog.debug("OAGetBindCardsTask","GetBindCards: require page is null!");
            return null;
        }

        //排序
        TreeMap params = new TreeMap();
        params.put("user_id", userId);
        params.put("app_key", AppInfo.getAppKey(ctx));
        // The timestamp is taken at build time, so each build yields a different signed query.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("access_token", atData);
        params.put("page", page);

        String quickInfo = CreditUtil.buildBaseCardParams(ctx);
        PayLog.debug("OAGetBindCardsTask", "quickInfo=", quickInfo);
        // quick_info and risk_control are left out entirely when empty, rather than sent as blank
        // values.
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }

        String riskControl = CreditUtil.getDeviceInfo(ctx);
        PayLog.debug("OAGetBindCardsTask", "riskControl=", riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            params.put("risk_control", riskControl);
        }

        String kv = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(ctx));
        // Order matters: extraParam must hold the new key before encryptBase64 uses it, and that
        // same value is what KeyProvider encrypts into k.
        extraParam = AppInfo.generateRandomKey();
        String e = EncryptUtil.encryptBase64(kv, extraParam);
        String pk = KeyProvider.getInstance().encrypt(extraParam);
        TreeMap post = new TreeMap();
        post.put("k", pk);
        post.put("d", e);
        PayLog.debug("OAGetBindCardsTask", getUrl(), "?k=", pk, "&d=", e);
        return post;
    }

    protected BindCardsResult parseResponse(JSONObject json) {
        if (null != json) {
            //获取错误码
            int errorCode = json.optInt("error_code", -1);
            //获取错误信息
            String errorMsg = json.optString("error_msg");
            // cards stays null when error_code is not 0 or the reply has no cards array. Entries
            // for which BankCardInfo.fromJson returns null are skipped, so a three-element array
            // can give a list of two.
            ArrayList<BankCardInfo> bindCards = null;
            if (0 == errorCode) {
                JSONArray cardArr = json.optJSONArray("cards");
                if (null != cardArr) {
                    int cards = cardArr.length();
                    bindCards = new ArrayList<BankCardInfo>(cards);
                    for (int i = 0; i < cards; ++i) {
                        JSONObject o = cardArr.optJSONObject(i);
                        BankCardInfo info = BankCardInfo.fromJson(o);
                        if (null != info) {
                            bindCards.add(info);
                        }
                    }
                    PayLog.debug("OAGetBindCardsTask", "bindCards=", bindCards.toString());
                }
            }
            // A result is returned for any non-null reply, including error replies; a null reply
            // returns null.
            BindCardsResult result = new BindCardsResult();
            result.setErrorCode(errorCode);
            result.setErrorMsg(errorMsg);
            result.setCards(bindCards);
            return result;
        }
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://sdk.example/bankpay/get_bind_cards.json";
    }

    @Override
    protected String buildUrl(Context ctx, String... args) {
        return null;
    }

    @Override
    protected Object parseContent(JSONObject json) {
        return parseResponse(json);
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }

    /**
     * errorCode starts at -1, and cards is null unless the reply succeeded with a cards array.
     */
    public static class BindCardsResult {
        //错误码
        private int errorCode = -1;
        //错误信息
        private String errorMsg = null;
        //绑定信息列表
        private ArrayList<BankCardInfo> cards = null;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public ArrayList<BankCardInfo> getCards() {
            return cards;
        }

        public void setCards(ArrayList<BankCardInfo> cards) {
            this.cards = cards;
        }


    }
}
