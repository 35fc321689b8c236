package com.qihoo.gamecenter.sdk.pay.credit;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** A bank card, as the card-number check and the bound-card list answer it. */
public class BankCardInfo {
    private String bank;
    private String bankType;
    private String cardNo;
    private String cardLastNo;
    private long maxMoney;
    private String cardType;
    private String channelType;
    private int active;
    private int highRisk;
    private String subBankCode;
    private JSONArray uiFields;

    /** A card from the keys the card-number check reads; null without JSON. */
    public static BankCardInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BankCardInfo card = new BankCardInfo();
        card.bank = json.optString("bank");
        card.bankType = json.optString("bank_type");
        card.cardNo = json.optString("card_no");
        card.cardLastNo = json.optString("cardlastno");
        if (TextUtils.isEmpty(card.cardLastNo) && card.cardNo.length() >= 4) {
            card.cardLastNo = card.cardNo.substring(card.cardNo.length() - 4);
        }
        card.maxMoney = json.optLong("max_money", Long.MAX_VALUE);
        card.cardType = json.optString("cardtype");
        card.channelType = json.optString("channel_type");
        card.active = json.optInt("active");
        card.highRisk = json.optInt("highrisk");
        card.subBankCode = json.optString("sub_bank_code");
        card.uiFields = json.optJSONArray("ui_fields");
        return card;
    }

    @Override
    public String toString() {
        return "BankCardInfo{bank=" + bank + ", cardType=" + cardType + ", cardLastNo=" + cardLastNo
                + ", channelType=" + channelType + ", maxMoney=" + maxMoney + "}";
    }

    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getBankType() { return bankType; }
    public void setBankType(String bankType) { this.bankType = bankType; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getCardLastNo() { return cardLastNo; }
    public void setCardLastNo(String cardLastNo) { this.cardLastNo = cardLastNo; }
    public long getMaxMoney() { return maxMoney; }
    public void setMaxMoney(long maxMoney) { this.maxMoney = maxMoney; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getChannelType() { return channelType; }
    public void setChannelType(String channelType) { this.channelType = channelType; }
    public int getActive() { return active; }
    public void setActive(int active) { this.active = active; }
    public int getHighRisk() { return highRisk; }
    public void setHighRisk(int highRisk) { this.highRisk = highRisk; }
    public String getSubBankCode() { return subBankCode; }
    public void setSubBankCode(String subBankCode) { this.subBankCode = subBankCode; }
    public JSONArray getUiFields() { return uiFields; }
    public void setUiFields(JSONArray uiFields) { this.uiFields = uiFields; }
}
