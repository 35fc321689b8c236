/*
 * Holds quit-page and message settings as static state, fed by two asynchronous requests.
 * prefetchMessageConfig runs a user-config task for a qid and writes its flags and intervals into
 * preferences, which the enabled and interval getters read back with defaults. fetchQuitAds runs a
 * quit-info task and picks one item by rotating through the returned list. It then fills the
 * static title, content, button and picture fields and starts the picture download. The plain
 * getters read these fields, so until a callback succeeds they return their initial empty or null
 * values or those of an earlier fetch. saveQuitState stores the next item so the following fetch
 * advances the rotation.
 */
package com.qihoo.gamecenter.sdk.support.quit;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.HttpRequestTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtil;
import com.qihoo.gamecenter.gamepush.notification.b.PushUtils;
import com.qihoo.gamecenter.sdk.support.tasks.DownloadImageTask;
import com.qihoo.gamecenter.sdk.support.tasks.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.tasks.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.tasks.UserConfigTask;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageUrlBuilder {

	private static final String TAG = "SupportConfig";
	private static final String GAME_MATRIX_NEWS_DIR = "news";
	private static final String GAME_ACTIVITY_ID = "quit_show_activity_id";
	private static final String GAME_CURRENT_WEIGHT = "quit_show_current_weight";
	private static final String PREF_IS_SHOW_MESSAGE = "has_show_message";
	private static final String PREF_MESSAGE_MIN_INTERVAL = "message_min_interval";
	private static final String PREF_MESSAGE_MAX_INTERVAL = "message_max_interval";
	private static final String PREF_IS_SHOW_MEMORY_CLEAR = "has_show_memory_clear";
	private static final String PREF_IS_SHOW_SERVICE_ICON = "has_show_service";
	private static final String PREF_IS_SHOW_BBS_ICON = "has_show_bbs";
	private static final String PREF_IS_PAY_LIMIT = "pay_pwd_limit_switch";
	private static final String PREF_STATUS_OF_PIN_PAY = "pay_pwd_switch";
	private static final String PREF_STATUS_OF_PIN_PASS = "qcoin_pwd_switch";
	private static final String PREF_STATUS_OF_PAY_AMOUNT = "pay_pwd_limit";
	private static final String PREF_KEFU_URL = "kefu_url";
	private static final String PREF_DEEPLINK_WHITELIST = "deeplink_white_list";

	/**
	 * quitType and the display fields below are replaced only by a successful quit-info callback,
	 * so after a failed fetch they keep the previous item's values.
	 */
	private static String quitType = "";

	private static String picturePath = "";
	private static String pictureUrl = "";

	private static String newsPath = GAME_MATRIX_NEWS_DIR;

	private static QuitAdsTask.NewsItem[] newsItems;

	private static String title;
	private static String content;
	private static String subtitle;

	private static String extra;

	private static String buttonText;

	private static String[] buttons;

    /**
     * Item that follows the shown one in the rotation; saveQuitState persists it so the next fetch
     * shows it.
     */
    private static QuitInfoTask.QuitItem currentQuit;
    
    /**
     * Reset to false at the start of each fetch, so it reads false while the request is in flight
     * and after any failure.
     */
    private static boolean sGetAdsSuccess = false;

	private static String mAdsMessage;

	public static void prefetchMessageConfig(final Context context, String qid, final boolean doMessageTask, final IDispatcherCallback callback) {
		Log2.debug(TAG, "doPrefetch, qid=" + qid);
		// An empty qid returns without running the task or the callback, so a caller waiting on
		// the callback gets no answer in that case.
		if(TextUtils.isEmpty(qid)) {
			return;
		}
        HttpRequestTask.Callback2<UserConfigTask.UserConfig> getGCQuitCallback = new HttpRequestTask.Callback2<UserConfigTask.UserConfig>() {

            @Override
            public void onComplete(int errCode, String errMsg, UserConfigTask.UserConfig data) {

            	// A nonzero error code or missing data reports null to the callback and leaves
            	// every stored preference as it was.
            	if(errCode != 0 || data == null) {
            		if (callback != null) {
						callback.onFinished(null);
					}
					return;
				}
				// The callback runs before the preferences below are written, so getters read from
				// inside it still return the previous values.
				if (callback != null) {
					callback.onFinished(data.getRawJson());
				}
            	PrefUtils.put(context, PREF_IS_SHOW_MESSAGE, data.isShowMessage());
				PrefUtils.put(context, PREF_MESSAGE_MIN_INTERVAL, data.getMessageMinInterval());
				PrefUtils.put(context, PREF_MESSAGE_MAX_INTERVAL, data.getMessageMaxInterval());
				PrefUtils.put(context, PREF_IS_SHOW_MEMORY_CLEAR, data.isShowMemoryClear());
				PrefUtils.put(context, PREF_IS_SHOW_SERVICE_ICON, data.isShowPayService());
				PrefUtils.put(context, PREF_IS_SHOW_BBS_ICON, data.isShowBbs());
				PrefUtils.put(context, PREF_IS_PAY_LIMIT, data.isMobilePwdLimit());
				PrefUtils.put(context, PREF_STATUS_OF_PIN_PAY, data.getHasMobilePwd());
				PrefUtils.put(context, PREF_STATUS_OF_PIN_PASS, data.getHasQcoinPwd());
				// Cast to long so the amount is stored through the long form of put.
				PrefUtils.put(context, PREF_STATUS_OF_PAY_AMOUNT, (long)data.getCreditVerifyAmount());
            }
        };
		new UserConfigTask(context, getGCQuitCallback).execute(qid);
	}
    
    public static void fetchQuitAds(final Context context) {
		boolean isSdk = AppInfo.isSdkSupported(context);
		// Returns without fetching when AppInfo.isSdkSupported is true, so paths and display
		// fields keep their current values.
		if(isSdk) return;

		String prePath = "";
		// With more than 1048576 bytes (1 MiB) free, files go under the push storage base dir;
		// otherwise they go under the app's internal files dir. In both cases the last segment is
		// a hash of the package name, giving each app its own path.
		if (StorageUtil.getAvailableStorageSize() > (1024 * 1024)) {
			prePath = PushUtils.getStorageBaseDir(context) + File.separator + "QuitView" + File.separator+ HashUtil.hash(context.getPackageName());
		} else {
			prePath = context.getFilesDir() + File.separator + "QuitView" + File.separator + HashUtil.hash(context.getPackageName());
		}
		picturePath = prePath + "";
		// picturePath is the base itself and is also the download target; the news path adds a
		// _news suffix.
		newsPath = prePath + "_news";
        
		sGetAdsSuccess = false;
        HttpRequestTask.Callback2<QuitInfoTask.QuitInfo> getGCQuitCallback = new HttpRequestTask.Callback2<QuitInfoTask.QuitInfo>() {
        	
			// Skips an empty url; otherwise the download task receives the url and the target path
			// as its two arguments.
			private void downloadPicture(String url, String path) {
				if (TextUtils.isEmpty(url)) {
					return;
				}

				Log2.debug(TAG, "quit window picture Path: ", path);
				new DownloadImageTask(context).execute(url, path);
			}

			@Override
			public void onComplete(int errCode, String errMsg, QuitInfoTask.QuitInfo info) {

				// Success needs a non-null info, error code 0 and at least one item; anything else
				// takes the else branch.
				if(info != null && info.getErrorCode() == 0 && info.getItems().size() > 0){
					sGetAdsSuccess = true;
					List<QuitInfoTask.QuitItem> quitItemList = info.getItems();
					int itemSize = quitItemList.size();
					QuitInfoTask.QuitItem show = null;
					String currentId = PrefUtils.getString(context, GAME_ACTIVITY_ID);
					int currentWeight = PrefUtils.getInt(context, GAME_CURRENT_WEIGHT);
					Log2.debug(TAG, "本地current currentID："+ (TextUtils.isEmpty(currentId)?"null":currentId));
					Log2.debug(TAG, "本地current currentWeight："+ currentWeight);
					// With no stored id, the first item is shown. Otherwise the item matching both
					// the stored id and weight is shown, with the last match winning if several
					// match. With no match at all, the first item is used.
					if(TextUtils.isEmpty(currentId)){
						show = quitItemList.get(0);
					}else{
						for(QuitInfoTask.QuitItem quitInfo : quitItemList){
							Log2.debug(TAG, "quitInfo.getWeight:" +quitInfo.getWeight());
							if(currentId.equals(quitInfo.getId()) && currentWeight == quitInfo.getWeight()){
								show = quitInfo;
							}
						}
					}

					if(show == null){
						show = quitItemList.get(0);
					}

					// Rotation example: with three items and the match at index 1, show is item 1
					// and currentQuit is item 2. A match at index 2 wraps currentQuit to item 0,
					// and a single item points to itself.
					if(itemSize == 1){
						currentQuit = show;  // 只有一个活动, 返回自身链接
					}else{
						int currentIndex = quitItemList.indexOf(show);
						if(currentIndex == itemSize -1){
							currentQuit = quitItemList.get(0); //已经加载到最后一个ID,重新从第一个开始
						}else{
							currentQuit = quitItemList.get(currentIndex + 1); //加载下一个ID对应的active
						}
					}
					// 获取到上一次广告，并保存
					PrefUtils.put(context, GAME_ACTIVITY_ID, show.getId());
					// Together with the put above, this stores the shown item rather than
					// currentQuit, so repeated fetches without saveQuitState keep showing the same
					// item.
					PrefUtils.put(context, GAME_CURRENT_WEIGHT, show.getWeight());
					quitType = show.getType();
					content = show.getUrl();
					title = show.getUrl();
					buttons = show.getNotices();
					buttonText = show.getBtnTxt();
					// subtitle falls back to the item's url when its button url is empty.
					subtitle = (TextUtils.isEmpty(show.getBtnUrl())) ? show.getUrl() : show.getBtnUrl();
					extra = show.getRoomId();
					// The download runs only when a pic url is given; otherwise pictureUrl keeps
					// its earlier value.
					if(!TextUtils.isEmpty(show.getPic())){
						downloadPicture(show.getPic(), picturePath);
						pictureUrl = show.getPic();
					}
					mAdsMessage = info.getKefu();
				}else{
					sGetAdsSuccess = false;
					// On failure the kefu message is still taken from a non-null info, so
					// getAdsMessage can change even when no item is shown.
					if(info != null) {
						mAdsMessage = info.getKefu();
					}
				}

				Log2.debug(TAG,"sGetAdsSuccess :" + sGetAdsSuccess + " [doGetGCQuit  callback]" );
			}
        };

		new QuitInfoTask(context, getGCQuitCallback).execute("");
    }

	/**
	 * Advances the rotation: storing currentQuit makes the next fetchQuitAds match it and show it.
	 * Does nothing while currentQuit is null, which is the case before any successful fetch.
	 */
	public static void saveQuitState(Context context){
		if(currentQuit != null) {
			PrefUtils.put(context, GAME_ACTIVITY_ID, currentQuit.getId());
			PrefUtils.put(context, GAME_CURRENT_WEIGHT, currentQuit.getWeight());
		}
	}

    public static boolean isAdsSuccess() {
		return sGetAdsSuccess;
	}
 
	public static void setAdsSuccess(boolean success) {
		sGetAdsSuccess = success;
	}

	public static String getQuitType() {
		return quitType;
	}

	public static String getPicturePath() {
		return picturePath;
	}

	public static String getTitle() {
		return title;
	}

	public static String getPictureUrl() {
		return pictureUrl;
	}

	public static String getContent() {
		return content;
	}

	public static String getAdsMessage() {
		return mAdsMessage;
	}

	private static String deeplinkTag;
	public static void setDeeplinkTag(String deeplinkTag) {
		PageUrlBuilder.deeplinkTag = deeplinkTag;
	}

	/**
	 * Returns the stored kefu url, or a default built from the app key when none is stored.
	 */
	public static String getKefuUrl(Context context) {
		return PrefUtils.getStringOrDefault(context, PREF_KEFU_URL, "http://service.gamecenter.example/index.html?gkey=" + AppInfo.getAppKey(context));
	}

	public static String getButtonText() {
		return buttonText;
	}

	public static String getSubtitle() {
		return subtitle;
	}

	public static boolean isMessageEnabled(Context context) {
		// The message, memory-clear and service switches default to true when no value has been
		// stored.
		return PrefUtils.getBoolean(context, PREF_IS_SHOW_MESSAGE, true);
	}

	public static int getMessageMinInterval(Context context) {
		int interval = PrefUtils.getInt(context, PREF_MESSAGE_MIN_INTERVAL);

		// A stored 0 counts as unset, so the minimum falls back to 10*60*1000 = 600000 and the
		// maximum below to 15*60*1000 = 900000.
		return interval == 0 ? 10 * 60 * 1000 : interval;
	}

	public static int getMessageMaxInterval(Context context) {
		int interval = PrefUtils.getInt(context, PREF_MESSAGE_MAX_INTERVAL);

		return interval == 0 ? 15 * 60 * 1000 : interval;
	}

	public static boolean isMemoryClearEnabled(Context context) {
		return PrefUtils.getBoolean(context, PREF_IS_SHOW_MEMORY_CLEAR, true);
	}

	public static boolean isServiceEnabled(Context context) {
		return PrefUtils.getBoolean(context, PREF_IS_SHOW_SERVICE_ICON, true);
	}

	public static String getBbsUrl(Context context) {
		return PrefUtils.getStringOrDefault(context, "", "http://bbs.gamecenter.example/forum-1163-1.html");
	}

	public static HashMap getDeeplinkWhitelist(Context context) {
		String deeplinkWhitelist = PrefUtils.getStringOrDefault(context, PREF_DEEPLINK_WHITELIST, "");
		// An empty or absent whitelist returns null rather than an empty map, so callers must
		// handle null.
		if (TextUtils.isEmpty(deeplinkWhitelist)) {
			return null;
		}
		HashMap<String, String> whitelistMap = new HashMap<String, String>();
		Log2.debug(TAG, "getDeeplinkWhitelist:", deeplinkWhitelist);
		try {
			JSONArray jsonArray = new JSONArray(deeplinkWhitelist);
			int len = jsonArray.length();
			// scheme and pkgName are declared outside the loop, so an entry lacking one key reuses
			// the value from an earlier entry. Pairs with either value empty are not added, and a
			// repeated scheme overwrites the earlier package.
			String scheme = "";
			String pkgName = "";
			for (int i = 0; i < len; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				if (json.has("scheme")) {
					scheme = json.optString("scheme");
				}
				if (json.has("package")) {
					pkgName = json.optString("package");
				}
				Log2.debug(TAG, "scheme: ", AppInfo.nullToEmpty(scheme), ",pkgName:", AppInfo.nullToEmpty(pkgName));
				if(!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pkgName)) {
					whitelistMap.put(scheme, pkgName);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops parsing, and the entries added before it are still returned.
			Log2.error(TAG, e);
		}
		return whitelistMap;
	}
}
