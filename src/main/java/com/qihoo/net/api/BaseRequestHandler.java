/*
 * Adds request signing and response decryption to the JSON handler. When signing is on,
 * buildGetUrl makes or reuses an 8-character key, sends it RSA-encrypted as rkey, hashes the
 * sorted parameters and appends a DES-encrypted signid. The key is stored on the ApiResponse so
 * that parseResponse can DES-decrypt the reply with the same key.
 */
package com.qihoo.net.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.net.crypto.DesUtil;
import com.qihoo.net.crypto.RsaUtil;
import com.qihoo.net.api.model.ApiResponse;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Response;

public class BaseRequestHandler extends JsonApiHandler {

	private boolean signEnabled = true; // 是否对请求进行加密
	/**
	 * Created once per handler and then reused for every request that handler sends.
	 */
	protected String signKey = null;
	
	public void setSignEnabled(boolean enable) {
		signEnabled = enable;
	}
	
	public boolean getSignEnabled() {
		return signEnabled;
	}

	public String getSignKey() {
		if(!TextUtils.isEmpty(signKey)) {
			return signKey;
		}
		
		signKey = DesUtil.randomShortId();		
		// Falls back to 8 random alphanumeric characters whenever the short id is empty or is not
		// exactly 8 characters long.
		if (TextUtils.isEmpty(signKey) || signKey.length() != 8) {
			signKey = randomKey(8);
		}

		return signKey;
	}

	private static String randomKey(int length) {
		final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn independently from the 62-symbol alphabet.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
	
	@Override
	protected String buildGetUrl(Context context, String serviceUrl, HashMap params, ApiResponse record) {
		if (!getSignEnabled()) {
			return super.buildGetUrl(context, serviceUrl, params, record);
		}
		
		// A null return makes sendRequest report false without sending.
		if (context == null || TextUtils.isEmpty(serviceUrl))
			return null;
		
		if (params == null) {
			params = new HashMap();
		}

		record.signKey = getSignKey();			
		String rkey = RsaUtil.encryptRsa(record.signKey);

		if(TextUtils.isEmpty(rkey)) {
			return null;
		}
		
		// The caller's own params map gains rkey, and rkey is part of the digest.
		params.put("rkey", rkey);
		
		String digest = computeDigest(params);

		if(TextUtils.isEmpty(digest)) {
			return null;
		}
		
		String signid = computeSignature(digest, record.signKey);
		if(TextUtils.isEmpty(signid)) {
			return null;
		}
		
		StringBuilder buffer = new StringBuilder();
		buffer.append(serviceUrl);
		
		// Each pair is followed by "&", and signid is appended last, so the URL does not end with
		// a separator. signid itself is not part of the digest.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry == null)
				continue;

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;

			buffer.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value) + "&");
		}
		
		buffer.append("signid=" + URLEncoder.encode(signid));
		
		return buffer.toString();
	}
	
	private String computeDigest(HashMap params) {
		if (params == null || params.size() <= 0)
			return null;
		
		List keyValues = new ArrayList();
		
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry) it.next();

			if (entry == null)
				continue;

			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
				continue;
			
			// Key and value are joined with no separator, and whole strings are sorted rather than
			// keys. For example, {a=z, ab=1} puts "ab1" before "az", giving "ab1az" before
			// hashing.
			keyValues.add(key + value);
		}
		
		Collections.sort(keyValues);
		
		StringBuilder sb = new StringBuilder();
		
		for(String kv : (List<String>) keyValues) {
			sb.append(kv);
		}
		
		String raw = sb.toString();
		
		return HashUtil.hash(raw);
	}

	private String computeSignature(String digest, String signKey) {
		
		if (TextUtils.isEmpty(digest) || TextUtils.isEmpty(signKey))
			return null;

		// The digest is prefixed with "sign=" before DES encryption under the request key.
		return DesUtil.encryptDes("sign=" + digest, signKey);
	}
	
	@Override
	protected FormBody buildFormBody(HashMap extraHeaders, ApiResponse record) {
		// Form fields pass through unsigned; only URL parameters feed the digest.
		return super.buildFormBody(extraHeaders, record);
	}

	@Override
	protected void parseResponse(@NonNull Context context, Response response, ApiResponse result) {
		super.parseResponse(context, response, result);

		// Decryption is skipped when signing was off (no key), on a transport error, on an empty
		// body, or when the parent already parsed the body with errorCode 0.
		if (result == null || TextUtils.isEmpty(result.body) || TextUtils.isEmpty(result.signKey) || result.exception != null || result.errorCode == 0) {
			return;
		}
		
		String plain = DesUtil.decryptDes(result.body, result.signKey);		
		if(TextUtils.isEmpty(plain)) {
			// A body that does not decrypt, or that decrypts to JSON that fails to parse, gets
			// errorCode -1.
			result.errorCode = -1;
			return;
		}
		
		try {
			result = parseJson(plain, result);
			
			if(result.errorCode == 0) {
				// Only a successful decrypted reply replaces the encrypted body with its
				// plaintext.
				result.body = plain;
			}
		}catch (Exception e) {
			result.errorCode = -1;
		}
	}
}
