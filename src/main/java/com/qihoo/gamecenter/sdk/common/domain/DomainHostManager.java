/*
 * Keeps a table of known server IPs for each domain, picks one for a request URL, and flags DNS
 * answers that fall outside that table. The table comes from an encrypted string in preferences.
 * When that string is empty or fails to decrypt, a built-in JSON table is used instead. The first
 * getHostIp or isHijacked call parses the table into DomainHosts objects. updateHosts fetches a
 * fresh table with HostConfigUpdateTask, stores it encrypted and clears the loaded flag, so the
 * next lookup re-reads it. The public instance methods are synchronized on the one shared
 * instance, and a Random seeded on first use drives every IP choice.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DomainHostManager {

    private Context context;
    /**
     * Maps a domain name to its DomainHosts. It is cleared and refilled only when the stored JSON
     * parses.
     */
    private HashMap hosts;
    /**
     * Holds host_ip keys already sent to ErrorReporter in this process, so each hijack pair is
     * reported once.
     */
    private HashSet hijackReported;
    private static DomainHostManager instance;
    /**
     * False until loadHosts runs. A finished update sets it back to false so the next lookup
     * re-reads preferences.
     */
    private boolean loaded;
    private Random random;

    /**
     * Creates the one instance on first call and keeps that call's Context; the Context passed on
     * later calls is ignored.
     */
    public static synchronized DomainHostManager getInstance(Context context) {
        if (instance == null ) {
            instance = new DomainHostManager(context);
        }
        return instance;
    }

    /**
     * Returns an IP for the URL's host. It prefers the slice for the SIM's carrier and falls back
     * to any IP of the domain. It returns null when there is no context, the URL has no host, or
     * the host is not in the table. Example: a carrier range with start 2 and count 1 always gives
     * index 2; with no ready SIM, a random index over the whole list is used.
     */
    public synchronized String getHostIp(String url) {
        String host;
        initRandom();
        loadHosts();
        if (this.context == null) {
            host = null;
        } else {
            String domain = extractHost(url);
            if (TextUtils.isEmpty(domain)) {
                host = null;
            } else if (!this.hosts.containsKey(domain)) {
                host = null;
            } else {
                DomainHosts domainHosts = (DomainHosts) this.hosts.get(domain);
                if (domainHosts == null) {
                    host = null;
                } else {
                    String hostIp = null;
                    // carrier-specific selection is skipped for network type 1
                    if (1 != AppInfo.getNetworkType(this.context)) {
                        DomainHosts.Carrier sp = getCarrier();
                        if (sp != null) {
                            hostIp = domainHosts.getRandomIpForCarrier(sp, random);
                        }
                    }
                    // An empty or out-of-range carrier slice comes back as null, which sends the
                    // pick to the whole list.
                    if (TextUtils.isEmpty(hostIp)) {
                        hostIp = domainHosts.getRandomIp(random);
                    }
                    CommonLog.debug(TAG, "host ip is ", hostIp);
                    host = hostIp;
                }
            }
        }
        return host;
    }

    /**
     * On first run, stores a seeded update time. Then, when a network is available, starts a fetch
     * of the host table. The time since the last update is only logged here, not compared.
     */
    public synchronized void updateHosts() {
        initRandom();
        long lastUpdateTs = getLastUpdateTime();
        long now = System.currentTimeMillis();
        if (lastUpdateTs <= 0) {
            CommonLog.debug(TAG, "first update!");
            // first run: back-date the timestamp by a random part of a day
            long tsInterval = Math.abs(random.nextLong()) % 86400000;
            CommonLog.debug(TAG, "init ts interval: ", Long.valueOf(tsInterval));
            lastUpdateTs = now - tsInterval;
            CommonLog.debug(TAG, "init ts: ", Long.valueOf(lastUpdateTs));
            saveUpdateTime(lastUpdateTs);
        }
        if (AppInfo.isNetworkAvailable(context)) {
            CommonLog.debug(TAG, "now: ", Long.valueOf(now), " last: ", Long.valueOf(lastUpdateTs));
            new HostConfigUpdateTask(this.context, new HttpRequestTask.Callback2() {
                @Override
                public void onComplete(int errorCode, String errMsg, Object result) {
                    handleResult(errorCode, errMsg, (HostConfigResult) result);
                }

                // Runs whatever the outcome. A successful, non-empty body is stored encrypted, and
                // the update time is reset either way, so a failed request also counts as an
                // update.
                public void handleResult(int errorCode, String errMsg, HostConfigResult result) {
                    if (result != null) {
                        if (result.isSuccess()) {
                            String content = result.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                saveConfig(content);
                            }
                        }
                    }
                    saveUpdateTime(System.currentTimeMillis());
                    // Makes the next getHostIp or isHijacked reload from preferences and pick up
                    // the new table.
                    DomainHostManager.this.loaded = false;
                }
            }).execute();
        }
    }

    /**
     * Returns true when the DNS result for the url's host is not among the known IPs.
     */
    public synchronized boolean isHijacked(String url) {
        boolean hijack;
        initRandom();
        loadHosts();

        if (this.context == null) {
            hijack = false;
        } else {
            String host = extractHost(url);
            if (TextUtils.isEmpty(host)) {
                hijack = false;
            } else if (!this.hosts.containsKey(host)) {
                hijack = false;
            } else {
                // An empty resolution counts as not hijacked, as does a host that is outside the
                // table.
                String ip = AppInfo.resolveHostIp(host);
                if (TextUtils.isEmpty(ip)) {
                    hijack = false;
                } else {
                    if (DebugFlags.DEBUG) {
                        CommonLog.verbose("host_ip", "domain = " + host + " -- ip = " + ip);
                        for (Object s : ((DomainHosts) this.hosts.get(host)).getIps()) {
                            CommonLog.debug("host_ip", "--ipList = " + s);
                        }
                    }
                    if (((DomainHosts) this.hosts.get(host)).containsIp(ip)) {
                        hijack = false;
                    } else {
                        // The key is host_ip. A repeated pair still returns true but is not
                        // reported again.
                        if (shouldReportHijack(host + "_" + ip)) {
                            java.util.Map<String, String> extras = new HashMap<>();
                            extras.put("domain_name", host);
                            extras.put("dns_ip", ip);
                            ErrorReporter.onEvent(this.context, "360sdk_common_domain_name_hijack", extras);
                        }
                        hijack = true;
                    }
                }
            }
        }
        return hijack;
    }

    /**
     * Keeps the application context so the singleton holds no Activity. With a null context, the
     * field stays null and the lookups return null or false.
     */
    private DomainHostManager(Context context) {
        this.hosts = new HashMap();
        this.hijackReported = new HashSet();
        this.loaded = false;
        this.random = null;
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Reads the carrier from the SIM operator code, then from the subscriber id. Returns null when
     * the SIM state is not 5 (ready), when neither code matches, or when a telephony call throws,
     * for example with a SecurityException.
     */
    private DomainHosts.Carrier getCarrier() {
        CommonLog.debug(TAG, "get sp type...");
        try {
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService("phone");
            int simState = tm.getSimState();
            CommonLog.debug(TAG, "simState=", Integer.valueOf(simState));
            if (5 != simState) {
                CommonLog.debug(TAG, "sim card not ready!");
                return null;
            }
            DomainHosts.Carrier sp = carrierOf(tm.getSimOperator());
            if (sp == null) {
                return carrierOf(tm.getSubscriberId());
            }
            return sp;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the leading digits only, so a full subscriber id works as well as a short operator
     * code. Empty input or an unknown prefix gives null.
     */
    private DomainHosts.Carrier carrierOf(String imsi) {
        return TextUtils.isEmpty(imsi) ? null : (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) ? DomainHosts.Carrier.CHINA_MOBILE : imsi.startsWith("46001") ? DomainHosts.Carrier.CHINA_UNICOM : imsi.startsWith("46003") ? DomainHosts.Carrier.CHINA_TELECOM : null;
    }

    /**
     * Returns null for an empty or malformed URL. A bare host with no scheme makes new URL throw,
     * so it also yields null.
     */
    private String extractHost(String url) {
        String str = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                str = new URL(url).getHost();
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Seeds the Random once from the clock, this object's identity hash and a number taken from
     * the app id.
     */
    private void initRandom() {
        if (this.random != null) {
            return;
        }
        CommonLog.debug(TAG, "init r b");
        String appKey = "";
        int seed = 0;
        try {
            // seed also uses the last up to 6 digits of the app id
            appKey = AppInfo.getAppId(this.context);
            int len = Math.min(appKey.length(), 6);
            // Example: the app id "123456789" gives len 6 and seed 456789. A non-numeric id
            // throws, and the seed stays 0.
            seed = Integer.parseInt(appKey.substring(appKey.length() - len, appKey.length()));
        } catch (Exception ignored) {
        }
        this.random = new Random(System.currentTimeMillis() + ((long) System.identityHashCode(this)) + ((long) seed));
        CommonLog.debug(TAG, "init r e");
    }

    private void loadHosts() {
        if (loaded) {
            return;
        }

        // The flag is set before reading, so a config that fails to parse is not retried until
        // updateHosts clears it. When json is null, the previous table stays in place.
        this.loaded = true;
        CommonLog.debug(TAG, "load hosts b");
        JSONObject json = readConfigJson();
        if (json != null) {
            this.hosts.clear();
            loadFromJson(json);
        }
        CommonLog.debug(TAG, "load hosts e");
    }

    /**
     * Returns null when the cached string is not a JSON object, after logging the parse error.
     */
    private JSONObject readConfigJson() {
        JSONObject json = null;
        String jsonStr = readCachedConfig();
        try {
            json = new JSONObject(jsonStr);
        } catch (Throwable thr) {
            CommonLog.error(TAG, "", thr.getLocalizedMessage());
            thr.printStackTrace();
        }

        return json;
    }

    /**
     * Adds one DomainHosts for each top-level key. A value that is not an object throws and stops
     * the loop, keeping the domains added so far.
     */
    private void loadFromJson(JSONObject json) {

        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String domain = iterator.next();
                JSONObject jsonObject = json.getJSONObject(domain);
                DomainHosts config = new DomainHosts();
                config.setDomain(domain);
                config.setFromJson(jsonObject);
                this.hosts.put(domain, config);
            }
        } catch (Throwable e) {
            CommonLog.error(TAG, "load json error!", e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Reads the Base64 ciphertext from the host preferences file and decrypts it. An empty store,
     * or a failed decrypt that yields "", falls back to the built-in table.
     */
    private String readCachedConfig() {
        String cfgStr = PrefUtils.getString(this.context, "host_cfg", "", "qihoo_hosts_cfg");
        CommonLog.debug(TAG, "read from pre: ", cfgStr);
        if (!TextUtils.isEmpty(cfgStr)) {
            cfgStr = decryptConfig(cfgStr, CONFIG_KEY);
            CommonLog.debug(TAG, "decrypt cfg: ", cfgStr);
        }

        if (TextUtils.isEmpty(cfgStr)) {
            // built-in fallback host table
            cfgStr = "{\"api.box.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]},\"daemon.relation.box.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.4\"],\"3\":[\"203.0.113.5\"]},\"mg.example\":{\"1\":[\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\":[\"203.0.113.6\"]},\"pay.mg.example\":{\"1\":[\"203.0.113.8\"],\"2\":[\"203.0.113.9\"],\"3\":[\"203.0.113.8\"],\"4\":[\"203.0.113.8\"]},\"sdk.mobile.example\":{\"1\":[\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\":[\"203.0.113.6\"]},\"msg.mg.example\":{\"1\":[\"203.0.113.10\"],\"2\":[\"203.0.113.11\"],\"3\":[\"203.0.113.10\"],\"4\":[\"203.0.113.10\"]},\"openapi.example\":{\"1\":[\"203.0.113.12\"],\"2\":[\"203.0.113.13\"],\"3\":[\"203.0.113.14\"]},\"passport.example\":{\"1\":[\"203.0.113.15\"],\"3\":[\"203.0.113.16\"],\"4\":[\"203.0.113.17\"]},\"relation.box.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]}}";
        }

        CommonLog.debug(TAG, "getConfigString: ", cfgStr);
        return cfgStr;
    }

    /**
     * Does the reverse of readCachedConfig. If encryptConfig catches an error, it returns "" and
     * that is stored; the reader treats "" as absent and uses the built-in table.
     */
    private void saveConfig(String content) {
        String encryptCfgStr = encryptConfig(content, CONFIG_KEY);
        PrefUtils.putString(context, "host_cfg", encryptCfgStr, "qihoo_hosts_cfg");
    }

    /**
     * A value of 0 means never updated, which updateHosts uses to seed a random first timestamp.
     */
    private long getLastUpdateTime() {
        return PrefUtils.getLong(this.context, "host_cfg_update_ts", (long) 0, "qihoo_hosts_cfg");
    }

    private void saveUpdateTime(long ts) {
        PrefUtils.putLong(this.context, "host_cfg_update_ts", ts, "qihoo_hosts_cfg");
    }

    /**
     * Adds the key on first sight and returns true. Repeated keys and empty keys return false. The
     * set lives only in memory, so a new process reports again.
     */
    private boolean shouldReportHijack(String hijackInfo) {
        if (TextUtils.isEmpty(hijackInfo)) {
            return false;
        }

        if (!this.hijackReported.contains(hijackInfo)) {
            this.hijackReported.add(hijackInfo);
            return true;
        }

        return false;
    }

    /**
     * Encrypts the string's default-charset bytes with desEncrypt, then Base64-encodes the result.
     * Any throw yields "".
     */
    private String encryptConfig(String content, String key) {
        String encryptCfgStr = "";
        try {
            encryptCfgStr = new String(Base64Utils.encode(desEncrypt(content.getBytes(), key.getBytes()), 0));
        } catch (Throwable ignored) {
            CommonLog.error(TAG, "", ignored);
        }
        return encryptCfgStr;
    }

    /**
     * A failed decrypt makes desDecrypt return null, and new String(null) then throws. The catch
     * turns that into "", which readCachedConfig treats as an empty store.
     */
    private String decryptConfig(String cfg, String key) {
        String decryptCfgStr = "";
        try {
            decryptCfgStr = new String(desDecrypt(Base64Utils.decode(cfg.getBytes(), 0), key.getBytes()));
        } catch (Throwable ignored) {
            CommonLog.error(TAG, "", ignored);
        }
        return decryptCfgStr;
    }

    /**
     * DES加密
     *
     * @param encryptStr 原始数据
     * @param encryptKey 加密码本
     * @return 加密数据
     */
    private byte[] desEncrypt(byte[] encryptStr, byte[] encryptKey) {
        byte[] encryptedData = null;
        try {
            // Null or empty input returns null without touching the cipher. A cipher error is
            // logged and also gives null.
            if (encryptStr != null && encryptStr.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
                SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                encryptedData = cipher.doFinal(encryptStr);
            }
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        }
        return encryptedData;
    }

    /**
     * DES解密
     *
     * @param decryptStr 需要解密的数据
     * @param decryptKey 解密码本
     * @return 解密数据
     */
    private byte[] desDecrypt(byte[] decryptStr, byte[] decryptKey) {
        byte[] encryptedData = null;
        try {
            // A wrong key or corrupt data makes doFinal throw, for example on bad padding. The
            // error is logged and the method returns null.
            if (decryptStr != null && decryptStr.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(decryptKey);
                SecretKeySpec key = new SecretKeySpec(decryptKey, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                encryptedData = cipher.doFinal(decryptStr);
            }
        } catch (Exception e) {
            CommonLog.error(TAG, e);
        }
        return encryptedData;
    }

    private static final String TAG = "DomainHostManager";

    // 8-byte DES key, also used as IV
    private static final String CONFIG_KEY = "CHANGEME";
}
