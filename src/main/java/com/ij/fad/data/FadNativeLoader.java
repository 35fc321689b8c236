/*
 * Requests one native ad for a placement through AdManager.requestFad and turns the JSON reply
 * into a single NativeAdData handed to the FADNativeListener. startLoad checks the placement id,
 * cancels any request it still tracks and stores the new AdRequest in request. The shared callback
 * then parses the reply and routes the outcome to notifySuccess, notifyNoAd or notifyError. Each
 * of these logs the outcome, and notifyNoAd and notifyError also report to AdReporter.
 */
package com.ij.fad.data;

import android.app.Activity;
import android.util.Log;

import com.ij.common.AdReporter;
import com.ij.common.Logger;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;
import com.ij.f.d.response.AdListener;
import com.ij.f.d.response.AdManager;
import com.ij.f.d.response.AdRequest;
import com.ij.f.d.response.Response2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FadNativeLoader {
    public final String tag = FadNativeLoader.class.getSimpleName();
    /**
     * Holds the number last passed to startLoad.
     */
    public int attemptCount = 1;
    private AdManager adManager = AdManager.getInstance();
    /**
     * Weak so the loader does not keep the Activity alive; get() can return null once the Activity
     * is gone.
     */
    private WeakReference<Activity> activityRef = null;
    private FADNativeListener listener;
    private String appId;
    public String posId;
    /**
     * Handle of the request in flight; replaced by startLoad and cleared in onFailure.
     */
    public AdRequest request = null;
    public AdListener callback = new AdListener() {
        @Override
        public void onFailure(Throwable e) {
            e.printStackTrace();
            // request is cleared after notifying, so a later startLoad has nothing left to cancel.
            notifyError(-1, "load fad failure");
            request = null;
        }

        @Override
        public void onResponse(Response2 response) {
            // Two checks must both pass: the HTTP code and the StatusCode inside the body. For
            // example, HTTP 200 with StatusCode 500 goes to notifyError(500, MsgInfo).
            if (response.code == 200) {
                final String body = response.body;
                try {
                    Logger.log(tag, "load fad:" + body);
                    JSONObject json = new JSONObject(body);
                    int status = json.getInt("StatusCode");
                    if (200 == status) {
                        // optJSONObject yields null when Data is absent or not an object, which
                        // takes the no-ad path instead of throwing.
                        JSONObject ad = json.optJSONObject("Data");
                        if (ad != null) {
                            NativeAdData res = new NativeAdData();
                            // getInt and getString throw when a key is missing or has the wrong
                            // type, so one bad field sends the whole reply to the catch block as
                            // "parse fad error" and no partial ad is built.
                            res.clickType = ad.getInt("ActionType");
                            res.actionUrl = ad.getString("ActionUrl");
                            res.code = ad.getString("AdCode");
                            res.desc = ad.getString("AdDesc");
                            res.iconUrl = ad.getString("IconUrl");
                            res.imgUrl = ad.getString("ImgUrl");
                            res.title = ad.getString("Title");
                            res.actionType = ad.getInt("AdType");
                            // The ad item shares this loader's weak Activity reference and
                            // placement id.
                            res.activityRef = activityRef;
                            res.posId = posId;
                            List<FADNativeDataRef> ads = new ArrayList<>();
                            ads.add(res);
                            // Success is reported before the listener is called.
                            AdReporter.report(null, posId, 1, 4);
                            notifySuccess(ads);
                        } else {
                            notifyNoAd();
                        }
                    } else {
                        // If MsgInfo is missing, getString throws and the failure surfaces as a
                        // parse error with code -1 instead of the server status.
                        String fi = json.getString("MsgInfo");
                        notifyError(status, fi);
                    }
                } catch (Exception e) {
                    Log.e(tag, "解析body[" + body + "]失败", e);
                    notifyError(-1, "parse fad error");
                }
            } else {
                notifyError(-1, "load fad error");
            }
        }
    };

    public FadNativeLoader(Activity activity, String appId, String posId, FADNativeListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.appId = appId;
        this.posId = posId;
    }

    private void notifyNoAd() {
        if (listener != null) {
            // Uses the fixed code 5004 and onNoAD, not onADError.
            listener.onNoAD(new FADError(5004, "no fad"));
        }
        AdReporter.report(posId, "no fad", 4);
        Log.e(tag, "no fad", new Exception("no fad"));
    }

    private void notifySuccess(List<FADNativeDataRef> data) {
        if (listener != null) {
            listener.onADLoaded(data);
        }
        Logger.log(tag, "load fad native success");

    }

    /**
     * The listener receives null as the first argument; the Exception is only created to attach a
     * stack trace to the log line and is never thrown.
     */
    public final void notifyError(int code, String message) {
        if (listener != null) {
            listener.onADError(null, new FADError(code, message));
        }
        AdReporter.report(posId, message, 4);
        Log.e(tag, message, new Exception(message));

    }

    private void startLoad(int num) {
        this.attemptCount = num;
        // A null, empty or whitespace-only placement id is rejected before any network work.
        if (posId == null || posId.trim().length() == 0) {
            notifyError(-1, "pos id is null");
            return;
        }
        // 取消请求
        if (null != request) {
            // Keeps at most one tracked request per loader.
            request.cancel();
            request = null;
        }
        Logger.log(tag, "load fad native begin");
        AdReporter.report(null, posId, 0, 4);
        request = AdManager.requestFad(posId, callback);

    }

}
