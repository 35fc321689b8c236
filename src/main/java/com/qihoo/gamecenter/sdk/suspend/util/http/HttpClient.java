/*
 * Sends signed form requests to a server through one shared HttpAgent and wraps the text reply in
 * a TaskResult. Both get and post gather the caller's parameters plus a fresh nonce and a fixed
 * client type as CryptoUtils.Param entries. They sign them with a new random short id, send them,
 * and decrypt the reply with that same id. The agent sits in a static field that the first Context
 * reaching get, post or the private constructor fills, and every later call reuses it. postAsync
 * starts an HttpRequestHandle task with the parameters and returns it.
 */
package com.qihoo.gamecenter.sdk.suspend.util.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.HttpAgent;
import com.qihoo.gamecenter.sdk.common.domain.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class HttpClient {
	/**
	 * Shared by get, post and the constructor; whichever runs first with a Context fills it, and
	 * nothing here resets it.
	 */
	private static HttpAgent client = null;
	private static HttpClient instance = null;

	/**
	 * Plain unsigned pair used only for the form fields of post, while CryptoUtils.Param is used
	 * for everything that goes into a signature.
	 */
	public static class NameValue implements NameValuePair {
		private final String name;
		private final String value;

		NameValue(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
	}


	public static HttpRequestHandle postAsync(Context ctx, String path, Map<String, String> params, BaseTask listener, String logid, boolean server_support_crypt) {
		HttpRequestHandle task = new HttpRequestHandle(ctx, path, listener, logid, server_support_crypt);
		// The map is wrapped in a one-element array because execute takes varargs; the task is
		// returned so the caller keeps a handle to it.
		task.execute(new Map[]{params});
		return task;
	}

    /**
     * @return the instance
     */
    public static HttpClient getInstance(Context ctx) {
        // A null Context returns the current instance, which stays null until some call passes a
        // real one.
        if (instance == null && ctx != null) {
            instance = new HttpClient(ctx);
        }
        return instance;
    }

	public static TaskResult get(Context ctx, String path, Map<String, String> params, String logid, boolean server_support_crypt) {
		if (path == null) {
			return null;
		}
		String result = null;
		// Caller parameters go in first and the common nonce and client type after them; entries
		// with null values are dropped by addSignedParam.
		List sign_params = new ArrayList();
		if (null != params) {
			Set set = params.keySet();
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				addSignedParam(sign_params, key, params.get(key));
			}
		}
		addCommonParams(sign_params);
		
		// The random id is passed to buildRequestQuery and, when the server supports encryption,
		// is also sent with the request and reused to decrypt the reply.
		String sign_sign = CryptoUtils.randomShortId();
		String signed_path = CryptoUtils.buildRequestQuery(path, sign_params, null, null, sign_sign);
		String logid_send = sign_sign;
		// With encryption off an empty id is sent, and the decrypt step below is skipped because
		// that id is empty.
		if (!server_support_crypt) {
			logid_send = "";
		}

		if (client == null) {
			client = HttpImageAgentImpl.getInstance(ctx);
		}

        // Although the method is named get, the request goes out through postForm with the whole
        // signed query as the path.
        result = client.postForm(signed_path, logid_send);

		if (server_support_crypt && !TextUtils.isEmpty(logid_send)) {
			result = CryptoUtils.decryptResponse(result, logid_send);
		}
		DebugLog.log("HttpUtils", "Http get result = " + result);

		// A null reply, after decryption if any, becomes a null result rather than an empty
		// TaskResult.
		if (result == null) {
			return null;
		}
		return new TaskResult(result);
	}

	public static TaskResult post(Context ctx, String path, Map<String, String> params, Map<String, String> headers, String logid) {
		if (path == null) {
			return null;
		}
		String result = null;
		String signature = null;
		List sign_params = new ArrayList();
		// Unlike get, the common parameters are added before the caller's, so list order differs
		// between the two methods.
		addCommonParams(sign_params);
		if (null != params) {
			for (String key : params.keySet()) {
				addSignedParam(sign_params, key, params.get(key));
			}
		}

		List sign_headers = new ArrayList();
		String sign_path = path;
		if (headers != null) {
			for (String key : headers.keySet()) {
				addSignedParam(sign_headers, key, headers.get(key));
			}
		}
		String sign_sign = CryptoUtils.randomShortId();
		// Two entries are expected back, the signed path and then the signature; any other shape
		// keeps the original path and a null signature, and addParam then leaves signid out of the
		// form.
		List signed_params = CryptoUtils.buildSignedParams(sign_path, sign_params, sign_headers, null, sign_sign);
		if ((null != signed_params) && (2 == signed_params.size())) {
			sign_path = ((CryptoUtils.Param) signed_params.get(0)).getValue();
			signature = ((CryptoUtils.Param) signed_params.get(1)).getValue();
		}

		ArrayList post_params = new ArrayList();
		addParam(post_params, "signid", signature);
		// Headers are part of the signature and are also sent again as plain form fields next to
		// signid.
		if (headers != null) {
			for (String key : headers.keySet()) {
				addParam(post_params, key, headers.get(key));
			}
		}

		if (client == null) {
			client = HttpImageAgentImpl.getInstance(ctx);
		}
		result = client.post(post_params, sign_path);
		// Unlike get, the reply here is always decrypted with the random id, with no switch for
		// servers without encryption.
		result = CryptoUtils.decryptResponse(result, sign_sign);
		DebugLog.log("HttpUtils", "Http post result = " + result);
		if (result == null) {
			return null;
		}
		return new TaskResult(result);
	}

	/**
	 * A null value is skipped, so that key never reaches the signature or the request.
	 */
	public static void addSignedParam(List list, String key, String value) {
		if (value == null) {
			return;
		}
		list.add(new CryptoUtils.Param(key, value));
	}

	private static void addParam(List list, String key, String value) {
		if (value == null) {
			return;
		}
		list.add(new NameValue(key, value));
	}

	/**
	 * Adds a new random nonce on every call, so two requests with identical parameters still carry
	 * different signatures.
	 */
	public static void addCommonParams(List list) {
		if (list == null) {
			list = new ArrayList();
		}
		addSignedParam(list, "nonce", CryptoUtils.generateUuid());
		addSignedParam(list, "clienttype", "gameunion");
	}

	private HttpClient(Context ctx) {
		if (ctx != null) {
			client = HttpImageAgentImpl.getInstance(ctx);
		}
	}
}
