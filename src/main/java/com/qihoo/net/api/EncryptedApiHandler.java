/*
 * Sends requests whose body is encrypted with the sign key and passed as the "k"/"d" parameter
 * pair, with signing turned off in the constructor. On a response, when the plain JSON parse left
 * a non-zero errno, it tries DES decryption of the data with the same sign key and parses again.
 */
package com.qihoo.net.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.api.model.ApiRequest;
import com.qihoo.net.api.model.ApiResponse;
import com.qihoo.gamecenter.sdk.common.security.KeyProvider;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.net.crypto.DesUtil;

import java.util.HashMap;

import qihoohttp.okhttp3.Response;

/**
 * 类描述：需要加解密的请求
 *
 */
public class EncryptedApiHandler extends BaseRequestHandler {

    /**
     * Holds the "k"/"d" map from the most recent request on this instance. It is reset to null
     * when a request has no body, so an earlier body is not sent again.
     */
    private HashMap requestParams = null;

    public EncryptedApiHandler() {
        setSignEnabled(false);
        init();
    }

    // The handler needs nothing set up beyond the base handler's defaults.
    private void init() {
    }

    /**
     * Returns false for a null or empty body and leaves requestParams as it was, which is why
     * request clears it on false.
     */
    private boolean buildEncryptedParams(StringBuilder bodyData) {
        if (bodyData != null && bodyData.length() > 0) {
            String data = EncryptUtil.encryptBase64(bodyData.toString(), getSignKey());
            String key = KeyProvider.getInstance().encryptKey(getSignKey());
            requestParams = new HashMap();
            requestParams.put("k", key);
            requestParams.put("d", data);
            return true;
        }
        return false;
    }

    public boolean request(@NonNull Activity activity,
                           @NonNull String url,
                           HashMap params,
                           StringBuilder bodyData,
                           ApiRequest responseListener) {
        // A missing or finishing activity returns false without sending anything.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (!buildEncryptedParams(bodyData)) {
            requestParams = null;
        }
        return send(activity, url, params, requestParams, responseListener);
    }

    @Override
    protected void parseResponse(@NonNull Context context, Response okhttpResponse, ApiResponse response) {
        super.parseResponse(context, okhttpResponse, response);
        if (response == null
                || TextUtils.isEmpty(response.data)
                || TextUtils.isEmpty(getSignKey())) {
            return;
        }
        if (response.exception != null) {
            return;
        }

        // plain JSON already parsed successfully, nothing to decrypt
        if (response.errno == 0) {
            return;
        }

        // A failed decryption returns null here, and it is turned into errno -1.
        String data = DesUtil.decryptDes(response.data, getSignKey());
        if (TextUtils.isEmpty(data)) {
            response.errno = -1;
            return;
        }

        try {
            // The decrypted text is parsed again. Only on success is data replaced with the
            // plaintext, so callers read the decrypted JSON.
            response = parseJson(data, response);
            if (response.errno == 0) {
                response.data = data;
            }
        } catch (Exception e) {
            response.errno = -1;
        }

    }
}
