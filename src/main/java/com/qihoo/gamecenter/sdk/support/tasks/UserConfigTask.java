/*
 * Requests the current user's configuration from a billing endpoint and parses it into a
 * UserConfig that has a default for every field. buildParams collects the cookies, user id, app
 * key, a timestamp and two encrypted device blobs into a sorted map and signs it. Because
 * shouldRetry returns true, that map is then replaced by an encrypted pair, k and d. parseContent
 * reads the reply, and only an error_code of 0 lets module switches and credit_verify_amount
 * override the defaults. getUrl supplies the endpoint, and buildUrl returns null.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.common.crypto.KeyProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户配置的异步任务
 */
public class UserConfigTask extends HttpRequestTask {
    private final static String LOG_TAG = "MGUserConfigTask";

    public static class UserConfig {
        /**
         * Stays at -1 until parseConfig stores the reply's error_code.
         */
        private int errorCode = -1;
        private String rawJson = "";
        private boolean showMessage = true;
        /**
         * Both intervals are in milliseconds: 600000 is 10 minutes and 900000 is 15. These match
         * the fallbacks used in parseConfig.
         */
        private int messageMinInterval = 600000;
        private int messageMaxInterval = 900000;
        private boolean showMemoryClear = true;
        private boolean showPayService = true;
        private boolean showBbs = true;
        private String bbsUrl = "";
        private boolean mobilePwdLimit = false;
        private int creditVerifyAmount = 20000;
        private int hasMobilePwd = 0;
        private int hasQcoinPwd = 0;


        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getRawJson() {
            return this.rawJson;
        }

        public void setRawJson(String rawJson) {
            this.rawJson = rawJson;
        }

        public boolean isShowMessage() {
            return this.showMessage;
        }


        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }


        public int getMessageMinInterval() {
            return this.messageMinInterval;
        }


        public void setMessageMinInterval(int messageMinInterval) {
            this.messageMinInterval = messageMinInterval;
        }


        public int getMessageMaxInterval() {
            return this.messageMaxInterval;
        }


        public void setMessageMaxInterval(int messageMaxInterval) {
            this.messageMaxInterval = messageMaxInterval;
        }


        public boolean isShowMemoryClear() {
            return this.showMemoryClear;
        }


        public void setShowMemoryClear(boolean showMemoryClear) {
            this.showMemoryClear = showMemoryClear;
        }


        public boolean isShowPayService() {
            return this.showPayService;
        }


        public void setShowPayService(boolean showPayService) {
            this.showPayService = showPayService;
        }


        public boolean isShowBbs() {
            return this.showBbs;
        }


        public void setShowBbs(boolean showBbs) {
            this.showBbs = showBbs;
        }

        public void setBbsUrl(String bbsUrl) {
            this.bbsUrl = bbsUrl;
        }

        public boolean isMobilePwdLimit() {
            return this.mobilePwdLimit;
        }

        public void setMobilePwdLimit(boolean iRet) {
            this.mobilePwdLimit = iRet;
        }

        public int getHasMobilePwd()
        {
            return this.hasMobilePwd;
        }

        public void setHasMobilePwd(int val)
        {
            this.hasMobilePwd = val;
        }

        public int getCreditVerifyAmount() {
            return creditVerifyAmount;
        }

        public void setCreditVerifyAmount(int creditVerifyAmount) {
            this.creditVerifyAmount = creditVerifyAmount;
        }

        public int getHasQcoinPwd() {
            return hasQcoinPwd;
        }

        public void setHasQcoinPwd(int hasQcoinPwd) {
            this.hasQcoinPwd = hasQcoinPwd;
        }
    }

    /**
     * The context and callback go to the base along with true for its flag, unlike QuitAdsTask,
     * which passes false.
     */
    public UserConfigTask(Context context, HttpRequestTask.Callback2 callback) {
        super(context, callback, true);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return buildParams7(context, params);
    }

    private Map buildParams7(Context context, String... params) {
        // When user_id is empty, the map stays null and no parameters are built.
        TreeMap map =  null;
        String user_id = getArgAt(0,params);
        if (!TextUtils.isEmpty(user_id)) {
            map = new TreeMap();
            String[] qtCookies = CurrentUser.getCookies();
            // A null cookie array aborts with null. Indexes 0 and 1 are read, so the array needs
            // at least two entries.
            if (qtCookies == null)
                return null;
            // substring(2) drops the first two characters of each cookie. A non-empty cookie
            // shorter than two characters would throw StringIndexOutOfBoundsException.
            if (!TextUtils.isEmpty(qtCookies[0])) {
                map.put("qcookie", qtCookies[0].substring(2));
            }
            if (!TextUtils.isEmpty(qtCookies[1])) {
                map.put("tcookie", qtCookies[1].substring(2));
            }
            map.put("user_id", user_id);
            map.put("app_key", AppInfo.getAppKey(context));
            // The millisecond timestamp makes every signed parameter set different, even for the
            // same user.
            map.put("t", String.valueOf(System.currentTimeMillis()));

            String quickInfo = buildQuickInfo(context);
            Log2.debug(LOG_TAG, "quickInfo=",quickInfo);
            if(!TextUtils.isEmpty(quickInfo))
            {
                map.put("quick_info", quickInfo);
            }
            String riskControl = buildRiskControl(context);
            Log2.debug(LOG_TAG, "riskControl=", riskControl);
            if (!TextUtils.isEmpty(riskControl)) {
                map.put("risk_control", riskControl);
            }
            // A TreeMap iterates in key order, so the signer sees app_key, qcookie, quick_info,
            // risk_control, t, tcookie, then user_id.
            String s = AppInfo.signParams(map, AppInfo.getSignKey(context));
            // shouldRetry always returns true here, so this branch runs on every call and the
            // plain map is never returned.
            if (shouldRetry()) {
                // 参数加密: k为加密后的密钥, d为加密后的数据
                extraParam = AppInfo.generateRandomKey();
                // The signed string is encrypted with a fresh random key, which is kept in the
                // inherited extraParam field. That key is itself encrypted by KeyProvider. The new
                // map carries only the encrypted key k and the encrypted data d.
                s = EncryptUtil.encryptBase64(s, extraParam);
                String s1 = KeyProvider.getInstance().encrypt(extraParam);
                map = new TreeMap();
                map.put("k", s1);
                map.put("d", s);
                Log2.debug(LOG_TAG, getUrl(), "?k=", s1, "&d=", s);
            }
        }
        return map;
    }

    @Override
    protected String getUrl() {
        return "https://billing.example/mobile/user_config_v3";
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseConfig(jsonObject);
    }

    /** 解析结果 */
    protected UserConfig parseConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing error_code reads as -1. A config built from the defaults below, plus the
            // raw JSON, is still returned.
            int errorCode = jsonObject.optInt("error_code", -1);
            boolean showMessage = true;
            int messageMinInterval = 10 * 60 * 1000;
            int messageMaxInterval = 15 * 60 * 1000;
            boolean showMemoryClear = true;
            boolean showPayService = true;
            boolean showBBS = true;
            String bbsUrl = "";
            boolean mobilePwdLimit = false;
            int creditVerifyAmount = 20000;
            int hasMobilePwd = 0;
            int hasQcoinPwd = 0;
            // Only a success code lets the reply override the defaults, and each switch block is
            // read only if its object is present.
            if (errorCode == 0) {
                creditVerifyAmount = jsonObject.optInt("credit_verify_amount", 20000);
                Log2.debug(LOG_TAG,"credit_verify_amount:" + creditVerifyAmount);
                JSONObject moduleConfigJson = jsonObject.optJSONObject("module_config");
                if (moduleConfigJson != null) {
                    JSONObject switchJson = moduleConfigJson.optJSONObject("switch");
                    if (switchJson != null) {
                        JSONObject messageJson = switchJson.optJSONObject("message");
                        if (messageJson != null) {
                            // is_on must be exactly 1. Once the message object exists, a missing
                            // or different is_on turns the feature off.
                            showMessage = (messageJson.optInt("is_on") == 1);
                            // The server sends seconds. The fallback converts the default back to
                            // seconds, giving 600, so a missing min_interval still ends at 600000
                            // ms. A reply of 300 becomes 300000 ms.
                            messageMinInterval = messageJson.optInt("min_interval", messageMinInterval / 1000) * 1000;
                            messageMaxInterval = messageJson.optInt("max_interval", messageMaxInterval / 1000) * 1000;
                        }
                        JSONObject memoryClearJson = switchJson.optJSONObject("memory_clear");
                        if (memoryClearJson != null) {
                            showMemoryClear = (memoryClearJson.optInt("is_on") == 1);
                        }
                        JSONObject payServiceJson = switchJson.optJSONObject("customer_service");
                        if (payServiceJson != null) {
                            showPayService = (payServiceJson.optInt("is_on") == 1);
                        }
                        JSONObject bbsJson = switchJson.optJSONObject("forum");
                        if (bbsJson != null) {
                            showBBS = (bbsJson.optInt("is_on") == 1);
                            bbsUrl = bbsJson.optString("url");
                            // optString gives "" when url is absent. A forum switched on without a
                            // URL is forced off.
                            if (showBBS && TextUtils.isEmpty(bbsUrl)) {
                                showBBS = false;
                            }
                        }
                        JSONObject mobilePwdJson = switchJson.optJSONObject("mobilepwd");
                        if (mobilePwdJson != null) {
                            // Only a limit_switch of exactly 1 enables the limit. hasmobilepwd and
                            // hasqcoinpwd are stored as raw ints, and 0 is the fallback.
                            mobilePwdLimit = (mobilePwdJson.optInt("limit_switch") == 1);
                            hasMobilePwd = mobilePwdJson.optInt("hasmobilepwd");
                            hasQcoinPwd = mobilePwdJson.optInt("hasqcoinpwd");
                        }
                    }
                }
            }
            Log2.debug(LOG_TAG, "showMessage=", showMessage);
            Log2.debug(LOG_TAG, "showMemoryClear=", showMemoryClear);
            Log2.debug(LOG_TAG, "showPayService=", showPayService);
            Log2.debug(LOG_TAG, "showBBS=", showBBS);
            Log2.debug(LOG_TAG, "bbsUrl=", bbsUrl);
            Log2.debug(LOG_TAG, "messageMinInterval=", messageMinInterval);
            Log2.debug(LOG_TAG, "messageMaxInterval=", messageMaxInterval);
            UserConfig config = new UserConfig();
            config.setErrorCode(errorCode);
            // The full reply text is kept whatever the error code, so callers can read fields this
            // parser ignores.
            config.setRawJson(jsonObject.toString());
            config.setShowMessage(showMessage);
            config.setMessageMinInterval(messageMinInterval);
            config.setMessageMaxInterval(messageMaxInterval);
            config.setShowMemoryClear(showMemoryClear);
            config.setShowPayService(showPayService);
            config.setShowBbs(showBBS);
            config.setBbsUrl(bbsUrl);
            config.setHasMobilePwd(hasMobilePwd);
            config.setMobilePwdLimit(mobilePwdLimit);
            config.setCreditVerifyAmount(creditVerifyAmount);
            config.setHasQcoinPwd(hasQcoinPwd);
            return config;
        }
        return null;
    }

    private static String buildQuickInfo(Context context)
    {
        JSONObject jsonObject = new JSONObject();
        // The device id is hashed before use. Empty values for did or m2 are left out, so the JSON
        // can be just {}.
        String did = HashUtil.hash(AppInfo.getDeviceId(context));
        Log2.debug(LOG_TAG,"did=",did);
        String m2 = AppInfo.getM2(context);
        Log2.debug(LOG_TAG, "m2=", m2);
        try {
            if(!TextUtils.isEmpty(did))
            {
                jsonObject.put("did", did);
            }
            if(!TextUtils.isEmpty(m2))
            {
                jsonObject.put("m2", m2);
            }
        } catch (JSONException e) {
            Log2.warn(LOG_TAG, e.toString());
        }
        String quickinfo = jsonObject.toString();
        Log2.debug(LOG_TAG, "quickInfo=", quickinfo);
        // The JSON text is encrypted with the shared KeyProvider even when it is empty.
        // buildParams7 omits quick_info only if this result is empty.
        String result = KeyProvider.getInstance().encrypt(quickinfo);
        return result;
    }

    public static String buildRiskControl(Context context) {
        JSONObject jsonObject = new JSONObject();
        String imsi = AppInfo.getImsi(context);
        String mac = AppInfo.getMac(context);
        String phoneNum = AppInfo.getPhoneNumber(context);

        String latitude = null, longtitude = null, timestamp = null;
        Location loc = new Location("");
        if (!TextUtils.isEmpty(loc.getProvider())) {
            Log2.debug(LOG_TAG, "loc=", loc.toString());
            latitude = String.valueOf(loc.getLatitude());
            longtitude = String.valueOf(loc.getLongitude());
            timestamp = String.valueOf(loc.getTime());
        }
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longtitude)) {
                String position = latitude + "|" + longtitude + "|" + timestamp;
                if (position.length() > 64) {
                    position = position.substring(0, 64);
                }
                jsonObject.put("position", position);
            }
            // IMSI, MAC address and phone number are each added only when non-empty. The object is
            // encrypted and returned even if nothing was added.
            if (!TextUtils.isEmpty(imsi)) {
                jsonObject.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                jsonObject.put("mac", mac);
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                jsonObject.put("mobile_num", phoneNum);
            }
        } catch (JSONException e) {
            Log2.error(LOG_TAG, e.toString());
        }
        return KeyProvider.getInstance().encrypt(jsonObject.toString());
    }

    @Override
    protected boolean shouldRetry() {
        return true;
    }

}
