/*
 * Requests the list of exit-popup items in the background and reports it to a Callback2 on the UI
 * thread. doInBackground builds the request query from the app id, a fresh nonce and the stored
 * uid. A random short key is given both to the request helper and to the reply decryption. The
 * decrypted JSON is parsed into a QuitInfo holding QuitItem entries. onPostExecute forwards to
 * deliverResult, which calls the callback with the server's error code and message, or with -1 and
 * an empty message when nothing was parsed.
 */
package com.qihoo.gamecenter.sdk.support.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppIdProvider;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitInfoTask extends AsyncTask<String, Void, QuitInfoTask.QuitInfo> {

    private HttpRequestTask.Callback2 callback;
    private Context context;

    public QuitInfoTask(Context context, HttpRequestTask.Callback2 callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected QuitInfoTask.QuitInfo doInBackground(String... strings) {
        Log2.debug("GCGetQuitInfoTask", "doget entry!");
        StringBuilder sb = new StringBuilder("http://launcher.example/9");
        sb.append("/popup/onexit?");
        String appId = AppIdProvider.getAppId(context);
        String nonce = CryptoUtils.generateUuid();
        List<CryptoUtils.Param> oauthParams = new ArrayList<CryptoUtils.Param>();
        oauthParams.add(new CryptoUtils.Param("appid", appId));
        oauthParams.add(new CryptoUtils.Param("nonce", nonce));
        // The stored uid is sent under the access_token name. It goes into the plain params list,
        // while appid and nonce go into the separate oauth list.
        String access_token = LoginCookieUtils.getStoredUid();
        List<CryptoUtils.Param> params = new ArrayList<CryptoUtils.Param>();
        params.add(new CryptoUtils.Param("access_token", access_token));
        // The same random key is passed to the request helper and later to decryptResponse. The
        // reply decodes only with this one value, so it must stay in a local for the whole call.
        String desKey = CryptoUtils.randomShortId();
        String url = CryptoUtils.buildRequestQuery(sb.toString(), oauthParams, params, params, desKey);

        Log2.debug("GCGetQuitInfoTask", "appid=", appId);
        Log2.debug("GCGetQuitInfoTask", "nonce=", nonce);
        Log2.debug("GCGetQuitInfoTask", "url=", url);

        String result = HttpServerAgentWrap.requestUrlWithParam(context, url, desKey);
        Log2.debug("GCGetQuitInfoTask", "result=" + result);
        // Several failures all fall through to the final return null: a null reply, an empty
        // decrypted string, a missing data object, or a JSONException. deliverResult reports each
        // of these as code -1.
        if (result != null)
        {
            // 下面Log为解密结果
            result = CryptoUtils.decryptResponse(result, desKey);
            Log2.debug("GCGetQuitInfoTask", "result=", result);

            try {
                if (!TextUtils.isEmpty(result))
                {
                    QuitInfo quitInfo = new QuitInfo();
                    quitInfo.items = new ArrayList();

                    JSONObject jObj = new JSONObject(result);
                    // optInt gives 0 when errno is absent, so a reply without it reads as success.
                    // That code is what the callback receives.
                    quitInfo.errorCode = jObj.optInt("errno");
                    quitInfo.errorMessage = jObj.optString("errmsg");
                    quitInfo.time = jObj.optLong("time");
                    JSONObject dataObj = jObj.optJSONObject("data");
                    if (dataObj != null)
                    {
                        quitInfo.kefu = dataObj.optString("kefu");
                        JSONArray items = dataObj.optJSONArray("onexitList");
                        // A missing onexitList gives zero iterations. A QuitInfo with an empty
                        // item list is still returned.
                        int len = items != null ? items.length() : 0;
                        for (int i = 0; i < len; i++)
                        {
                            // Non-object entries are logged and skipped, so they do not abort the
                            // remaining items.
                            JSONObject item = items.optJSONObject(i);
                            if (item == null)
                            {
                                Log2.debug("GCGetQuitInfoTask", "i = " + i + " json object is null.");
                                continue;
                            }
                            QuitItem quitItem = new QuitItem();
                            quitItem.type = item.optString("type");
                            quitItem.id = item.optString("id");

                            // Entries without both a type and an id are dropped. For example,
                            // {"type":"notice"} with no id never reaches the list.
                            if (TextUtils.isEmpty(quitItem.type) || TextUtils.isEmpty(quitItem.id))
                            {
                                Log2.debug("GCGetQuitInfoTask", new Object[] { "TYPE or   is invalied in [GCGetQuitInfoTask],  [quitInfo.type] = " + quitItem.type + "  [quitInfo.id]=" + quitItem.id });
                                continue;
                            }
                            quitItem.url = item.optString("url");
                            quitItem.pic = item.optString("pic");
                            quitItem.weight = item.optInt("weight");
                            quitItem.btnTxt = item.optString("btn_txt");
                            quitItem.btnUrl = item.optString("btn_url");
                            // The flag turns on if any kept item has a positive weight. Skipped
                            // entries never count toward it.
                            if (quitItem.weight > 0) {
                                quitInfo.hasWeightedItem = true;
                            }
                            JSONArray noticelList = item.optJSONArray("notice");
                            int noticeNum = noticelList != null ? noticelList.length() : 0;
                            // The notices array always has the JSON array's length, but it is
                            // filled only for the exact, case-sensitive type "notice". Other types
                            // keep null slots. A getString failure raises JSONException, which
                            // abandons the whole parse and returns null.
                            quitItem.notices = new String[noticeNum];

                            if (quitItem.type.equals("notice"))
                            {
                                for (int j = 0; j < noticeNum; j++)
                                {
                                    Log2.debug("GCGetQuitInfoTask", new Object[] { "noticeList.getString(j)=" + noticelList.getString(j) });
                                    quitItem.notices[j] = noticelList.getString(j);
                                }
                            }
                            //如果是悟空，需要从json解析出room_id
                            if ("wukong".equalsIgnoreCase(quitItem.type)) {
                                quitItem.roomId = item.optString("room_id");
                            }
                            // Items stay in reply order. Any weight-based ordering is left to
                            // callers through compareTo.
                            quitInfo.items.add(quitItem);
                        }
                        return quitInfo;
                    }
                }
            } catch (JSONException e) {
                Log2.error("GCGetQuitInfoTask", e.toString());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(QuitInfo quitInfo) {
        deliverResult(quitInfo);
    }

    /**
     * The callback is dereferenced without a null check, so the task must be built with a non-null
     * callback. A null result becomes code -1, an empty message and a null payload.
     */
    protected void deliverResult(QuitInfo quitInfo) {
        Log2.debug("GCGetQuitInfoTask", "onPostExecute_result=" + quitInfo);
        if (quitInfo != null) {
            this.callback.onComplete(quitInfo.errorCode, quitInfo.errorMessage, quitInfo);
        } else {
            this.callback.onComplete(-1, "", null);
        }
    }

    /**
     * One exit-popup entry parsed from onexitList. Type and id are always non-empty for items that
     * reach QuitInfo.
     */
    public class QuitItem implements Comparable {
        private String type;
        private String url;
        private String pic;
        private String[] notices;
        private int weight;
        private String id;
        private String btnTxt;
        private String btnUrl;
        private String roomId;

		public String getType() {
			return this.type;
		}

		public String getPic() {
			return this.pic;
		}

		public String getUrl() {
			return this.url;
		}

		public String[] getNotices() {
			return this.notices;
		}

		public int getWeight() {
			return this.weight;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * Orders items by ascending weight. For example, weights 3 and 5 give -2, so the weight-3
		 * item sorts first. Passing anything other than a QuitItem throws ClassCastException.
		 */
		@Override
		public int compareTo(Object another) {
			return this.weight - ((QuitItem) another).getWeight();
		}

		public String getBtnTxt()
		{
			return this.btnTxt;
		}

		public String getBtnUrl()
		{
			return this.btnUrl;
		}

        /**
         * 得到房间id,该字段只有wukong类型才有
         * @return room_id 房间id
         */
        public String getRoomId() {
            return roomId;
        }
	}

    /**
     * Holds the parsed reply. errorCode and errorMessage come straight from the JSON, and items
     * holds the QuitItem objects that passed validation.
     */
    public class QuitInfo {
        private int errorCode;
        private String errorMessage;
        private String kefu;
        private List items;
        private long time;
        private boolean hasWeightedItem;

        public int getErrorCode() {
            return this.errorCode;
        }

        public List getItems() {
            return this.items;
        }

        public String getKefu() {
            return this.kefu;
        }
    }
}
