/*
 * Builds two encrypted request payloads for card payments: a card-details JSON and a device-info
 * JSON, each serialized and passed through KeyProvider's encrypt before being returned as a
 * string. The four public card builders are thin wrappers that give one internal builder different
 * subsets of values and fill the rest with null. A null or empty value just leaves its key out of
 * the JSON. The device builder can refresh a location through NetworkUtils, and it adds IMSI, MAC
 * and phone number when present.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditUtil {
    /**
     * Full card form. The bind id goes out under "bind_id" because the bindcard flag is false.
     */
    public static String buildCardParams(Context context,
                                         String bindId,
                                         String cardNum,
                                         String cardExpires,
                                         String cardCVV2,
                                         String bankPreMobile,
                                         String cardBindSFZI,
                                         String cardOwner,
                                         String cardPwd,
                                         String cardType, String sencondCardBankCode, String paramsBund) {
        return buildCardParamsInternal(context, bindId, cardNum, cardExpires, cardCVV2, bankPreMobile, cardBindSFZI, cardOwner, cardPwd, cardType, sencondCardBankCode, paramsBund, false);
    }

    /**
     * Sends only bind id, card number and bank-reserved mobile. Passing true switches the bind id
     * key to "bindid".
     */
    public static String buildBindCardParams(Context context,
                                             String bindId,
                                             String cardNum,
                                             String bankPreMobile) {
        return buildCardParamsInternal(context, bindId, cardNum, null, null, bankPreMobile, null, null, null, null, null, null, true);
    }

    /**
     * Sends only the bind id and sub-bank code; every card field is left out.
     */
    public static String buildCardPhoneParams(Context context,
                                              String bindId, String sencondCardBankCode) {
        return buildCardParamsInternal(context, bindId, null, null, null, null, null, null, null, null, sencondCardBankCode, null, false);

    }

    /**
     * Produces just the hashed device id, or an encrypted "{}" when that hash is empty.
     */
    public static String buildBaseCardParams(Context context) {
        return buildCardParamsInternal(context, null, null, null, null, null, null, null, null, null, null, null, false);

    }

    /**
     * Every string argument is optional. The did check gates all other fields, so without a device
     * hash nothing else is written. Even then the result is an encrypted JSON object, not null.
     */
    private static String buildCardParamsInternal(Context context,
                                                  String bindId,
                                                  String cardNum,
                                                  String cardExpires,
                                                  String cardCVV2,
                                                  String bankPreMobile,
                                                  String cardBindSFZI,
                                                  String cardOwner,
                                                  String cardPwd,
                                                  String cardType,
                                                  String sencondCardBankCode,
                                                  String paramsBundle,
                                                  boolean bindcard) {
        JSONObject jsonReq = new JSONObject();
        // The raw device id is hashed before it is logged or put into the request.
        String did = HashUtil.hash(AppInfo.getDeviceId(context));
        PayLog.debug("CreditUtil", "did=", did);
        try {
            if (!TextUtils.isEmpty(did)) {
                jsonReq.put("did", did);
                if (!TextUtils.isEmpty(bindId)) {
                    // The same bind id value is written under a key chosen by the flag: "bindid"
                    // for binding, "bind_id" otherwise.
                    if (bindcard) {
                        jsonReq.put("bindid", bindId);
                    } else {
                        jsonReq.put("bind_id", bindId);
                    }
                }
                if (!TextUtils.isEmpty(cardNum)) {
                    jsonReq.put("card_no", cardNum);
                }
                if (!TextUtils.isEmpty(cardExpires)) {
                    jsonReq.put("card_expire", cardExpires);
                }
                if (!TextUtils.isEmpty(cardCVV2)) {
                    jsonReq.put("cvv2", cardCVV2);
                }
                if (!TextUtils.isEmpty(bankPreMobile)) {
                    jsonReq.put("card_phone", bankPreMobile);
                }
                if (!TextUtils.isEmpty(cardBindSFZI)) {
                    jsonReq.put("idno", cardBindSFZI);
                }
                if (!TextUtils.isEmpty(cardOwner)) {
                    jsonReq.put("accname", cardOwner);
                }
                if (!TextUtils.isEmpty(cardPwd)) {
                    jsonReq.put("card_pwd", cardPwd);
                }
                if (!TextUtils.isEmpty(cardType)) {
                    jsonReq.put("cardtype", cardType);
                }
                if (!TextUtils.isEmpty(sencondCardBankCode)) {
                    jsonReq.put("sub_bank_code", sencondCardBankCode);
                }
                if (!TextUtils.isEmpty(paramsBundle)) {
                    // paramsBundle is sent under the key "need_bind".
                    jsonReq.put("need_bind", paramsBundle);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops filling at the failing key. Keys already added remain, and
            // that partial object is still encrypted and returned.
            PayLog.warn("CreditUtil", e.toString());
        }
        String quickInfo = jsonReq.toString();
        // 卡号、密码等敏感信息不写入日志
        PayLog.debug("CreditUtil", "quickInfo built");
        // Callers receive only the ciphertext from the shared KeyProvider instance, never the
        // plain JSON.
        return KeyProvider.getInstance().encrypt(quickInfo);
    }

    /**
     * Default device info, with a location lookup included.
     */
    public static String getDeviceInfo(Context context) {
        return buildDeviceInfoParams(context, false);
    }

    /**
     * With isJustDesk true the location step is skipped, so "position" is never sent and only
     * IMSI, MAC and phone number can appear.
     */
    public static String buildDeviceInfoParams(Context context, boolean isJustDesk) {
        JSONObject jsonReq = new JSONObject();
        String latitude = null;
        String longitude = null;
        String loctime = null;
        String imsi = AppInfo.getImsi(context);
        String mac_address = AppInfo.getMacAddress(context);
        String rawPhoneNumber = AppInfo.getPhoneNumber(context);
        if (!isJustDesk) {
            // The Location starts with an empty provider name. The check below treats a non-empty
            // provider after updateLocation as the sign that coordinates were written into it.
            Location loc = new Location("");
            PayLog.debug("CreditUtil", "start updateLocation");
            NetworkUtils.updateLocation(context, loc);
            PayLog.debug("CreditUtil", "end updateLocation");
            if (!TextUtils.isEmpty(loc.getProvider())) {
                PayLog.debug("CreditUtil", "loc=", loc.toString());
                latitude = String.valueOf(loc.getLatitude());
                longitude = String.valueOf(loc.getLongitude());
                loctime = String.valueOf(loc.getTime());
            }
        }
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // Joined as latitude|longitude|time, for example "31.5|121.25|1000".
                String position = latitude + '|' + longitude + '|' + loctime;
                // Capped at 64 characters. Long double strings can push past the cap, and the
                // trailing time part is cut first.
                if (position.length() > 64) {
                    position = position.substring(0, 64);
                }
                jsonReq.put("position", position);
            }
            if (!TextUtils.isEmpty(imsi)) {
                jsonReq.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac_address)) {
                jsonReq.put("mac", mac_address);
            }
            if (!TextUtils.isEmpty(rawPhoneNumber)) {
                jsonReq.put("mobile_num", rawPhoneNumber);
            }
        } catch (JSONException e) {
            // Logged at error level; keys already added are still encrypted and returned.
            PayLog.error("CreditUtil", e.toString());
        }

        String deviceInfo = jsonReq.toString();
        return KeyProvider.getInstance().encrypt(deviceInfo);
    }
}
