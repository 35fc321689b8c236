/*
 * Asks the server what a bank card number belongs to. User id, access token and card number arrive
 * as args and are packed with device risk data into a signed query, which is then encrypted into k
 * and d fields. The reply is parsed into a CheckCardNumResult. Only on error_code 0 are the card's
 * bank, type, channel and limits copied into a BankCardInfo.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.credit.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CheckCardNumTask extends HttpRequestTask {
    @Override
    protected Object parseContent(JSONObject json) {
        return parseStatus(json);
    }

    public CheckCardNumTask(Context context, HttpRequestTask.Callback2 callback2) {
        super(context, callback2, true);
    }

    @Override
    protected Map buildParams(Context context, String... args) {
        return buildSignedParams(context, args);
    }

    /**
     * The three args are required in order: user id, token, card number. The first empty one stops
     * the build and returns null.
     */
    private Map buildSignedParams(Context context, String... args) {
        String qihooId = getArgAt(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.info("MMCheckCardNumTask", "CheckCardNum: qihooId is null!");
            return null;
        }
        String accessToken = getArgAt(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            PayLog.info("MMCheckCardNumTask", "CheckCardNum: access token is null!");
            return null;
        }
        String cardNumber = getArgAt(2, args);
        if (TextUtils.isEmpty(cardNumber)) {
            PayLog.info("MMCheckCardNumTask", "CheckCardNum: card number is null!");
            return null;
        }
        TreeMap params = new TreeMap();
        params.put("user_id", qihooId);
        params.put("app_key", AppInfo.getAppKey(context));
        params.put("access_token", accessToken);
        // The card number is sent only inside the quick_info value built by CreditUtil, with the
        // two other slots passed as null. If that value is empty, the field is left out.
        String buildBindCardParams = CreditUtil.buildBindCardParams(context, null, cardNumber, null);
        if (!TextUtils.isEmpty(buildBindCardParams)) {
            params.put("quick_info", buildBindCardParams);
        }
        String deviceInfo = CreditUtil.getDeviceInfo(context);
        PayLog.debug("MMCheckCardNumTask", "riskControl=", deviceInfo);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("risk_control", deviceInfo);
        }
        String query = AppInfo.buildSignedQuery(params, AppInfo.getAppSecret(context));
        PayLog.debug("MMCheckCardNumTask", "params=", query);
        // shouldRetry is overridden to return true, so this branch always runs. The plaintext map
        // is replaced by one holding only the encrypted key k and the encrypted signed query d,
        // and the fresh key stays in extraParam.
        if (shouldRetry()) {
            this.extraParam = AppInfo.generateKey();
            String encryptedData = EncryptUtil.encryptBase64(query, this.extraParam);
            String encryptedKey = KeyProvider.getInstance().encryptKey(this.extraParam);
            params = new TreeMap();
            params.put("k", encryptedKey);
            params.put("d", encryptedData);
            PayLog.debug("MMCheckCardNumTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        return params;
    }

    /**
     * The message is taken from error, falling back to error_msg when error is empty. A failed
     * result is still returned, carrying its code and message but no card info.
     */
    protected CheckCardNumResult parseStatus(JSONObject json) {
        if (json != null) {
            CheckCardNumResult result = new CheckCardNumResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            if (TextUtils.isEmpty(result.errorMsg)) {
                result.errorMsg = json.optString("error_msg");
            }
            if (result.isSuccess()) {
                result.parseCardInfo(json);
            }
            return result;
        }
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://gamepay.example/bankpay/query_card_no.json";
    }

    @Override
    protected String buildUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }

    /**
     * errorCode defaults to -1, so an absent error_code reads as failure. cardInfo stays null
     * unless the reply succeeded.
     */
    public static class CheckCardNumResult {
        private BankCardInfo cardInfo;
        private String errorMsg;
        private int errorCode = -1;

        public BankCardInfo getCardInfo() {
            return this.cardInfo;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        /**
         * Whenever it is called, a BankCardInfo is created, but its fields are filled only when
         * both cardtype and channel_type are present. Otherwise it stays empty and false is
         * returned, a value parseStatus ignores.
         */
        private boolean parseCardInfo(JSONObject json) {
            this.cardInfo = new BankCardInfo();
            String cardType = json.optString("cardtype");
            String channelType = json.optString("channel_type");
            if (!TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(channelType)) {
                this.cardInfo.setBank(json.optString("bank"));
                this.cardInfo.setBankType(json.optString("bank_type"));
                String cardNo = json.optString("card_no");
                this.cardInfo.setCardLastNo(json.optString("cardlastno"));
                this.cardInfo.setCardNo(cardNo);
                // When cardlastno is missing, the last four characters are cut from card_no; for
                // example 6222021234567890 gives 7890.
                if (TextUtils.isEmpty(this.cardInfo.getCardLastNo()) && !TextUtils.isEmpty(cardNo)) {
                    this.cardInfo.setCardLastNo(cardNo.substring(cardNo.length() - 4));
                }
                // A missing max_money is read as no limit, defaulting to Long.MAX_VALUE.
                this.cardInfo.setMaxMoney(json.optLong("max_money", Long.MAX_VALUE));
                this.cardInfo.setCardType(cardType);
                this.cardInfo.setChannelType(channelType);
                this.cardInfo.setActive(json.optInt("active"));
                this.cardInfo.setHighRisk(json.optInt("highrisk"));
                this.cardInfo.setSubBankCode(json.optString("sub_bank_code"));
                this.cardInfo.setUiFields(json.optJSONArray("ui_fields"));
                PayLog.debug("MMCheckCardNumTask", "@CheckCard: ", this.cardInfo.toString());
                return true;
            }
            return false;
        }
    }
}
