/*
 * Fetches the exit-ad configuration for the current app and user, and turns the JSON reply into a
 * QuitAdsResult. The package name, app key, IMEI, qid and screen orientation are encoded as path
 * segments of a fixed endpoint. buildUrl is the only request builder here that returns a value,
 * since buildParams and getUrl both return null. parseContent passes the reply object to parseAds.
 * There, errno decides whether the data block is read at all, and window_type selects which
 * window_content fields are filled.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取退出广告的异步任务.
 */
public class QuitAdsTask extends HttpRequestTask {
    private static final String LOG_TAG = "GCGetQuitAdsTask";

    /**
     * Gives the base null for the context and callback and false for its flag. Because the
     * constructor is protected, instances can only be created by subclasses or from within the
     * same package.
     */
    protected QuitAdsTask() {
        super(null, null, false);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        String appKey = AppInfo.getAppKey(context);
        String imei = AppInfo.getImei(context);
        // params[0] is the qid and params[1] is the orientation flag, so fewer than two params
        // throws ArrayIndexOutOfBoundsException. parseBoolean is true only for "true" in any
        // letter case, so null or any other text gives portrait.
        String qid = params[0];
        String orientation;
        boolean isLandscape = Boolean.parseBoolean(params[1]);
        if (isLandscape) {
            orientation = "landscape";
        } else {
            orientation = "portrait";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://promo.example/msdk/getexit/package_name/");
        sb.append(context.getPackageName()).append("/");
        sb.append("app_key/").append(appKey).append("/");
        sb.append("imei/").append(imei).append("/");
        sb.append("qid/").append(qid).append("/");
        sb.append("screen_orientations/").append(orientation);
        return sb.toString();
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return null;
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected Object parseContent(JSONObject jsonObject) {
        return parseAds(jsonObject);
    }

    protected QuitAdsResult parseAds(JSONObject jsonObject) {
        if (jsonObject != null) {
            QuitAdsResult result = new QuitAdsResult();
            // A missing errno falls back to -1. That counts as failure, so only the error fields
            // and the default window type are set.
            result.errorCode = jsonObject.optInt("errno", -1);
            result.errorMessage = jsonObject.optString("errmsg", "");
            if (result.isSuccess()) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    // A windowType other than "news" or "pic", including the "default" fallback,
                    // matches neither branch below, so no window fields are filled.
                    result.windowType = dataJson.optString("window_type", "default");
                    JSONObject windowJson = dataJson.optJSONObject("window_content");
                    if (windowJson != null) {
                        if (result.windowType.equals("news")) {
                            result.windowPic = windowJson.optString("window_pic", "");
                            result.bbsUrl = windowJson.optString("bbs_url", "");
                            JSONArray newsArray = windowJson.optJSONArray("news");
                            if (newsArray != null) {
                                // The array is sized before any entry is parsed. If an entry
                                // throws, the loop stops. For example, a missing color gives "",
                                // which Color.parseColor rejects. Slot i then keeps a partly
                                // filled item, and every later slot stays null.
                                result.news = new NewsItem[newsArray.length()];
                                try {
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        result.news[i] = new NewsItem();
                                        JSONObject newsJson = newsArray.getJSONObject(i);
                                        result.news[i].title = newsJson.optString("title");
                                        result.news[i].color = Color.parseColor(newsJson.optString("color"));
                                        result.news[i].url = newsJson.optString("url");
                                    }
                                } catch (Exception e) {
                                    Log2.error(LOG_TAG, e.toString());
                                }
                            }
                        } else if (result.windowType.equals("pic")) {
                            result.windowPic = windowJson.optString("window_pic", "");
                            result.bbsUrl = windowJson.optString("bbs_url", "");
                            // pic_direct falls back to a fixed portal address when the reply omits
                            // it.
                            result.picDirect = windowJson.optString("pic_direct", "http://portal.example");
                        }
                    }
                }
            }
            return result;
        }
        // A null reply object yields null rather than a failed result.
        return null;
    }

    /**
     * Holds the parsed exit-ad data. It is a non-static inner class, so each instance belongs to a
     * QuitAdsTask. An errno of 0 is the only success value.
     */
    public class QuitAdsResult {
        private int errorCode;
        private String errorMessage;
        private String windowType = "default";
        private String windowPic;
        private NewsItem[] news;
        private String bbsUrl;
        private String picDirect;

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }

    public class NewsItem {
        private String title;
        private int color;
        private String url;
    }
}
