/*
 * Parses the server's pay configuration JSON into static switches and settings, starting from
 * defaults set in the static block, and passes the bound-card part on to CreditConfig. parseConfig
 * changes nothing when the text is empty, is not valid JSON, or has an error_code other than 0.
 * Otherwise it overwrites the SMS, credit-amount and multi-bind-refresh settings, the
 * mobile-password switches when their section exists, and the card cache.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.credit.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
    private static int creditVerifyAmount;
    private static boolean debugLogEnabled;
    private static int hasMobilePwd;
    private static int hasQcoinPwd;
    private static boolean mobilePwdLimit;
    private static boolean mobilePwdOn;
    private static boolean refreshMultiBind;
    private static boolean smsPayEnable;

    static {
        PayConfig.debugLogEnabled = DebugFlags.DEBUG;
        // This default matches the fallback parseConfig uses when credit_verify_amount is absent.
        PayConfig.creditVerifyAmount = 20000;
        PayConfig.refreshMultiBind = true;
        PayConfig.mobilePwdOn = false;
        PayConfig.mobilePwdLimit = false;
        PayConfig.hasMobilePwd = 0;
        PayConfig.hasQcoinPwd = 0;
    }

    public static int getCreditVerifyAmount() {
        return PayConfig.creditVerifyAmount;
    }

    public static boolean isRefreshMultiBind() {
        return PayConfig.refreshMultiBind;
    }

    public static boolean isMobilePwdOn() {
        return PayConfig.mobilePwdOn;
    }

    public static boolean isMobilePwdLimit() {
        return PayConfig.mobilePwdLimit;
    }

    public static int getHasMobilePwd() {
        return PayConfig.hasMobilePwd;
    }

    public static void setMobilePwdLimit(boolean limit) {
        PayConfig.mobilePwdLimit = limit;
    }

    public static void setHasMobilePwd(int value) {
        PayConfig.hasMobilePwd = value;
    }

    public static void setCreditVerifyAmount(int amount) {
        PayConfig.creditVerifyAmount = amount;
    }

    public static void setHasQcoinPwd(int value) {
        PayConfig.hasQcoinPwd = value;
    }

    public static void parseConfig(String data) {
        PayLog.debug("PayConfig", "data:" + data);
        try {
            if(TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject json = new JSONObject(data);
            // A missing error_code reads as -1, so only an explicit 0 applies the config.
            if(json.optInt("error_code", -1) == 0) {
                boolean smsEnabled = false;
                if(json.optInt("can_use_sms", 0) == 1) {
                    smsEnabled = true;
                }

                PayConfig.smsPayEnable = smsEnabled;
                PayLog.debug("PayConfig", "sSmsPayEnable=", Boolean.valueOf(PayConfig.smsPayEnable));
                // An absent key falls back to 20000 rather than the current value, so a config
                // without it undoes an earlier setCreditVerifyAmount.
                PayConfig.creditVerifyAmount = json.optInt("credit_verify_amount", 20000);
                PayLog.debug("PayConfig", "sCreditVerifyAmount=", Integer.valueOf(PayConfig.creditVerifyAmount));
                boolean refreshMulti = false;
                // A missing credit_reload_multi counts as 1, so multi-bind refresh stays on unless
                // the server sends another value.
                if(json.optInt("credit_reload_multi", 1) == 1) {
                    refreshMulti = true;
                }

                PayConfig.refreshMultiBind = refreshMulti;
                PayLog.debug("PayConfig", "sShouldRefreshMultiBind=", Boolean.valueOf(PayConfig.refreshMultiBind));
                // The mobile-password values change only when module_config.switch.mobilepwd
                // exists. Inner keys that are missing read as 0, which turns the switches off.
                JSONObject section = json.optJSONObject("module_config");
                if(section != null) {
                    section = section.optJSONObject("switch");
                    if(section != null) {
                        section = section.optJSONObject("mobilepwd");
                        if(section != null) {
                            boolean flag = section.optInt("is_on") == 1 ? true : false;
                            PayConfig.mobilePwdOn = flag;
                            flag = section.optInt("limit_switch") == 1 ? true : false;
                            PayConfig.mobilePwdLimit = flag;
                            PayConfig.hasMobilePwd = section.optInt("hasmobilepwd");
                            PayConfig.hasQcoinPwd = section.optInt("hasqcoinpwd");
                        }
                    }
                }

                // Without a bind_cards section, the card cache is cleared and the query flag set
                // to false. With one, entries that fromJson rejects are dropped; for example,
                // three entries with one rejected leaves two cards.
                ArrayList cards = null;
                boolean bindQuerySucc = false;
                section = json.optJSONObject("bind_cards");
                if(section != null) {
                    boolean succ = section.optInt("succ", 0) == 1 ? true : false;
                    JSONArray cardArray = section.optJSONArray("cards");
                    if(cardArray != null) {
                        int length = cardArray.length();
                        cards = new ArrayList(length);
                        int index;
                        for(index = 0; index < length; ++index) {
                            BankCardInfo card = BankCardInfo.fromJson(cardArray.optJSONObject(index));
                            if(card != null) {
                                cards.add(card);
                                PayLog.debug("PayConfig", card.toString());
                            }
                        }
                    }

                    bindQuerySucc = succ;
                }

                PayLog.debug("PayConfig", "sBindQuerySucc=", Boolean.valueOf(bindQuerySucc));
                CreditConfig.setBindQuerySucc(bindQuerySucc);
                CreditConfig.setBindCards(cards);
            }
        }
        catch(JSONException e) {
            // Only the JSONObject constructor can throw here, and it does so before any setting is
            // written, so a malformed text leaves every value unchanged.
            PayLog.error("PayConfig", e.toString());
        }
    }
}
