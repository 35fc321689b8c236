/*
 * Builds signed request URLs, encrypts and decrypts DES payloads, and makes hex and random id
 * strings. buildSignedQuery calls buildSignedUrl, which adds an RSA-encrypted, Base64 form of
 * signKey to params as "rkey" and hashes the sorted params through signParams. It then
 * DES-encrypts that hash, along with any common params, through encryptParams under signKey and
 * Base64-encodes the result as signid. The URL query carries params but not the public or common
 * params. decryptBase64Des reverses Base64 and DES for reply data, falling back to plain text.
 */
package com.qihoo.gamecenter.sdk.common.https.request;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Base64Utils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.common.util.RsaEncryptHelper;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Helpers for request signing and DES encryption.
 */
public class CryptoUtils {

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Encode bytes to an upper-case hex string.
     */
    public static String toHex(byte[] raw) {
        StringBuilder sb = new StringBuilder(raw.length * 2);
        for (int i = 0; i < raw.length; i++) {
            // Masking before the shift avoids sign extension for negative bytes; 0xA3 gives index
            // 10, 'A', then index 3, '3', giving "A3".
            sb.append(HEX_DIGITS[(raw[i] & 0xF0) >>> 4]).append(HEX_DIGITS[raw[i] & 0x0F]);
        }

        return sb.toString();
    }

    public static String randomId() {
        // randomHex normally returns 32 hex characters, and this keeps the first 8.
        return randomHex().substring(0, 8);
    }

    public static String randomHex() {
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            byte[] rand = new byte[16];
            sr.nextBytes(rand);
            return toHex(rand);
        } catch (NoSuchAlgorithmException e) {
            // In this fallback the result is a decimal time string, not 32 hex characters.
            return Long.toString(System.currentTimeMillis());
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Encrypt raw by 8-byte key.
     */
    public static byte[] encryptDes(byte[] raw, byte[] key) {
        byte[] des = null;
        try {
            // raw不能为null或者空字节数组
            if (null != raw && raw.length > 0) {
                // The key also serves as the CBC IV, which must be 8 bytes, so a key of any other
                // length makes init throw and the method returns null.
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec spec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, spec, iv);
                // PKCS5 padding rounds the output up to a multiple of 8, so 10 input bytes become
                // 16.
                des = cipher.doFinal(raw);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CommonLog.error("Utils", "encryptDES error: ", e);
        }

        // Null for null or empty input and for any failure, so callers must check it.
        return des;
    }

    /**
     * Decrypt data by 8-byte key.
     */
    public static byte[] decryptDes(byte[] data, byte[] key) {
        byte[] raw = null;

        try {
            // data不能为null或者空字节数组
            if (null != data && data.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec spec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, spec, iv);
                // A failure is swallowed here without logging, and null is returned.
                raw = cipher.doFinal(data);
            }
        } catch (Throwable e) {

        }

        return raw;
    }

    /**
     * Decrypt Base64 encoded DES data by key; on failure falls back to the data as JSON or as is.
     */
    public static String decryptBase64Des(String data, String key) {
        try {
            byte[] entry = Base64Utils.decode(data, 0);
            byte[] result = decryptDes(entry, key.getBytes());
            // A null result from decryptDes, or a null key, makes this throw, so every failure
            // reaches the fallback below.
            return new String(result, "UTF-8");
        } catch (Exception e) {
            try {
                // Unencrypted JSON object text comes back re-serialized, and anything else comes
                // back unchanged.
                return new JSONObject(data).toString();
            } catch (Exception ex) {
                return data;
            }
        }
    }

    /**
     * Return hash of request params
     */
    public static String signParams(HashMap params) {
        List<String> list = new ArrayList<String>();
        if (params == null)
            params = new HashMap();

        String key, value;
        // The map is raw, so a value that is not a String fails with ClassCastException here.
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it
                .hasNext(); ) {
            Map.Entry<String, String> en = it.next();
            key = en.getKey();
            value = en.getValue();
            // 加密时，若value为null，则应为空，而不是null
            if (value == null) {
                value = "";
            }
            if (!TextUtils.isEmpty(key)) {
                // Key and value are joined with no separator, and entries with null or empty keys
                // are skipped.
                list.add(key + value);
            }
        }

        // Sorting makes the hash independent of HashMap order: {b:"2", a:"1"} gives "a1b2" before
        // hashing.
        Collections.sort(list);

        StringBuilder sb = new StringBuilder();
        for (String k : list) {
            sb.append(k);
        }

        return HashUtil.hash(sb.toString());
    }

    /**
     * Return signed url query and signid.
     */
    public static HashMap buildSignedUrl(String urlString, HashMap params, HashMap putPublicParams, HashMap putCommonParams, String signKey) {
        if (params == null)
            params = new HashMap();

        HashMap result = new HashMap();
        String sign = "";
        byte[] spec = RsaEncryptHelper.rsaEncrypt(signKey.getBytes());
        String rkey = new String(Base64Utils.encode(spec, 0));
        // This writes into the caller's map, so rkey stays in it and appears in the URL query.
        params.put("rkey", rkey);

        // 签名时合并putPublicParams，但它们不进入url
        if (putPublicParams != null && !putPublicParams.isEmpty()) {
            // A copy is used so the public params count toward the sign without entering params or
            // the URL; on a shared key, the public value wins.
            HashMap<String, String> newParams = new HashMap<String, String>();
            newParams.putAll(params);
            newParams.putAll(putPublicParams);
            sign = signParams(newParams);
        } else {
            sign = signParams(params);
        }
        HashMap sec_data_params = new HashMap();
        sec_data_params.put("sign", sign);

        if (putCommonParams != null && !putCommonParams.isEmpty()) {
            // A common param named "sign" would replace the computed sign.
            sec_data_params.putAll(putCommonParams);
        }

        byte[] signBytes = encryptParams(sec_data_params, signKey);
        String signid = new String(Base64Utils.encode(signBytes, 0));

        StringBuilder url = new StringBuilder();
        // No '?' is inserted, so urlString must already end with whatever separator the query
        // needs.
        url.append(urlString);

        if (params != null && params.size() > 0) {
            Iterator it = params.entrySet().iterator();
            Map.Entry en;
            String key;
            String value;
            while (it.hasNext()) {
                en = (Map.Entry) it.next();
                key = (String) en.getKey();
                value = (String) en.getValue();
                if (!TextUtils.isEmpty(key)) {
                    if (TextUtils.isEmpty(value)) {
                        url.append(key + "=");
                    } else {
                        // URLEncoder.encode(String) uses the platform default charset, and empty
                        // values are written as "key=".
                        url.append(key + "=" + URLEncoder.encode(value));
                    }
                }
                // Every entry except the last is followed by '&'.
                if (it.hasNext()) {
                    url.append("&");
                }
            }
        }
        result.put("url", url.toString());
        result.put("signid", signid);
        return result;
    }

    /**
     * Return signed url string.
     */
    public static String buildSignedQuery(String urlString, HashMap params, HashMap putPublicParams, HashMap putCommonParams, String signKey) {
        StringBuilder result = new StringBuilder();
        HashMap buildResult = buildSignedUrl(urlString, params, putPublicParams, putCommonParams, signKey);
        if (buildResult != null && buildResult.size() == 2) {
            String url = (String) buildResult.get("url");
            String signid = (String) buildResult.get("signid");
            result.append(url);
            // params always holds rkey, so the URL already has a query and '&' can be added
            // without a check.
            result.append("&");
            if (TextUtils.isEmpty(signid)) {
                result.append("signid=");
            } else {
                // Base64 text can hold characters such as '+', '/' and '=', so it is URL-encoded.
                result.append("signid=" + URLEncoder.encode(signid));
            }
        }
        return result.toString();
    }

    /**
     * Encrypt request params
     */
    public static byte[] encryptParams(HashMap params, String key) {
        // Unlike signParams, this follows HashMap order, writes "k=v" pairs joined by '&' and does
        // not URL-encode them.
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            Iterator it = params.entrySet().iterator();
            Map.Entry en;
            String paramKey;
            String paramValue;
            while (it.hasNext()) {
                en = (Map.Entry) it.next();
                paramKey = (String) en.getKey();
                paramValue = (String) en.getValue();
                // 加密时，若value为null，则应为空，而不是null
                if (paramValue == null) {
                    paramValue = "";
                }
                if (!TextUtils.isEmpty(paramKey)) {
                    sb.append(paramKey + "=" + paramValue);
                }
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
        }

        // key.getBytes uses the default charset and must yield exactly 8 bytes for encryptDes to
        // succeed.
        return encryptDes(sb.toString().getBytes(), key.getBytes());
    }
}
