/*
 * Keeps a cache of dispatcher server addresses (IP and port) for each network and gives callers
 * one picked at random. loadConfigure first tries pickConfig on the cached entry for the current
 * network key. If that yields nothing, it fetches a fresh list: requestConfigList goes to
 * fetchConfigList, which builds the URL in buildDispatchUrl and queues an HTTPS Volley request.
 * parseResponse then stores the parsed list in entryMap, and the FinishListener callback picks
 * again and reports to the ConfigLoadListener. The open-API flag chooses both the URL query format
 * and the response format: newline-separated "ip[:port]" text, or a JSON object with errno and
 * data.
 */
package com.qihoo.pushsdk.b;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.pushsdk.volley.RequestQueue;
import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;
import com.qihoo.pushsdk.volley.toolbox.StringRequest;
import com.qihoo.pushsdk.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
	private static final String TAG = "";

	/**
	 * Base URL for every dispatch request; the constructor sets it from the open-API preference
	 * and the test-server flag.
	 */
	private static String dispatchUrl = "";

	/**
	 * Maps a getDispatcherKey string to its DispatcherEntry, so each network keeps its own server
	 * list and failure count.
	 */
	private Map entryMap = new HashMap();

	private Context context;
	private DispatchSettings settings;

	private RequestQueue requestQueue;
	private StringRequest request;

	private static ConfigLoader instance;

	/**
	 * Only the first caller's context is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static ConfigLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ConfigLoader.class) {
				if (instance == null) {
					instance = new ConfigLoader(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Creates and starts the HTTPS request queue once, then picks one of four base URLs from the
	 * two boolean flags.
	 */
	private ConfigLoader(Context context) {
		this.context = context;
		if (this.requestQueue == null) {
			this.requestQueue = Volley.newHttpsRequestQueue(this.context);
			this.requestQueue.start();
		}
		this.settings = DispatchSettings.getInstance();

		if (SharePreferenceUtils.getInstance(context).getSupportOpenApi()) {
			if (PushClientConfig.isIsTestServer()) {
				dispatchUrl = "";
			} else {
				dispatchUrl = "";
			}
		} else {
			if (PushClientConfig.isIsTestServer()) {
				dispatchUrl = "";
			} else {
				dispatchUrl = "";
			}
		}
	}

	/**
	 * The app id is passed twice, as the product/app id and as the "source" flag, alongside the
	 * SDK version.
	 */
	private void requestConfigList(String appId, String userId, String retry,
			FinishListener listener) {

		fetchConfigList(appId, PushClientConfig.getSDKVersion(), appId, userId,
				retry, listener);
	}

	/**
	 * Returns "wifi" on Wi-Fi; otherwise a non-empty network type is lower-cased with the default
	 * locale and tested against a suffix, falling back to "other".
	 */
	private static String getNetworkTag(Context context) {
		boolean isWifi = NetUtils.isWiFi(context);
		String netType = NetUtils.getNetworkType(context);
		if (isWifi) {
			return "wifi";
		} else {
			if (!TextUtils.isEmpty(netType)) {
				netType = netType.toLowerCase(Locale.getDefault());
				if (netType.endsWith(""))
					return "";
			}
		}
		return "other";
	}

	/**
	 * Wi-Fi keys include the SSID, e.g. "wifi:Office", so different access points get separate
	 * cache entries, while non-Wi-Fi networks share one entry per tag.
	 */
	private static String getDispatcherKey(Context context) {
		String key = getNetworkTag(context);
		if (key.equals("wifi")) {
			String ssid = NetUtils.getSSID(context);
			if (!TextUtils.isEmpty(ssid)) {
				key = key + ":" + ssid;
			}
		}
		return key;
	}

	/**
	 * Parse errors are swallowed and onFinished(true) is still sent, so success here means an HTTP
	 * response arrived, not that servers were parsed.
	 */
	private void fetchConfigList(String appId, String version, String flag,
			String userName, String retry, FinishListener listener) {
		String url = buildDispatchUrl(appId, version, flag, userName, retry);

		LogUtils.d(TAG, "getPushConfigListByHttp url:" + url);
		if (!TextUtils.isEmpty(url)) {

			this.request = new StringRequest(url,
					new Response.Listener() {
						public void handleResponse(String response) {
							LogUtils.i(ConfigLoader.TAG,
									"getPushConfigListByHttp response:"
											+ response);
							try {
								parseResponse(response);
							} catch (JSONException e) {
							}
							listener.onFinished(true);
						}

						@Override
						public void onResponse(Object response) {
							handleResponse((String) response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							listener.onFinished(false);
						}
					});

			// Tagged with its URL and uncached, so every call reaches the dispatcher.
			this.request.setTag(url);
			this.request.setShouldCache(false);
			this.requestQueue.add(this.request);
		}
	}

	private synchronized void parseResponse(String response) throws JSONException {
		if (PushClientConfig.isSupportOpenApi(this.context)) {
			if (!TextUtils.isEmpty(response)) {
				String networkTag = getNetworkTag(this.context);
				DispatcherEntry entry = (DispatcherEntry) this.entryMap
						.get(getDispatcherKey(this.context));
				if (entry == null) {
					entry = new DispatcherEntry();
				}

				// The parsed list replaces the entry's old list rather than being merged into it.
				List listIp = new ArrayList();
				if (entry.isEmpty()) {
					listIp = new ArrayList();
				}

				String[] arrayDispathList = response.trim().split("\n");
				for (int idx = 0; idx < arrayDispathList.length; idx++) {

					String result1 = arrayDispathList[idx];

					if (TextUtils.isEmpty(result1)) {
						LogUtils.d(TAG,
								"parserResponse response is empty and response:"
										+ response);
					} else {
						IpConfig config = new IpConfig();
						config.setNetworkType(networkTag);
						if (networkTag.equals("wifi")) {
							String ssid = NetUtils.getSSID(this.context);
							config.setSsid(ssid);
						}
						String[] result1Data = result1.split(":");
						if (result1Data.length > 0 && result1Data.length < 2) {
							String strIP = result1Data[0].toString().trim();
							LogUtils.d(TAG, String.format("parserResponse ip : [%s]", strIP));
							if (!NetUtils.validate(strIP)) {
								LogUtils.d(TAG, String.format("ip address is invalidate:%s", strIP));
								continue;
							}
							config.setIp(strIP);
							int defaultPort = 80;
							config.setPort(defaultPort);
						} else if (result1Data.length >= 2) {
							try {
								String strIP = result1Data[0].toString().trim();
								LogUtils.d(TAG, String.format("parserResponse ip : [%s]", strIP));
								if (!NetUtils.validate(strIP)) {
									LogUtils.d(TAG, String.format(
											"ip address is invalidate:%s", strIP));
									continue;
								}
								config.setIp(strIP);
								int ipPort = Integer.parseInt(result1Data[1]
										.trim());
								config.setPort(ipPort);
							} catch (Exception e) {
								continue;
							}
						} else {
							LogUtils.d(TAG,
									"parser response error ============ >");
						}
						listIp.add(config);
						LogUtils.d(TAG, String.format(Locale.ENGLISH,
								"[add config ip:%s,port:%d]", config.getIp(),
								config.getPort()));
					}
				}

				// Only a non-empty result is stored, so an empty or fully invalid response leaves
				// the previous cached list in place.
				if (!listIp.isEmpty()) {
					// A fresh list resets the age and clears the failure count, which re-enables
					// pickConfig and stops retry URLs in loadConfigure.
					entry.setUpdateTime(SystemClock.elapsedRealtime());
					entry.setFailCount(0);
					String dispatcherKey = getDispatcherKey(this.context);
					LogUtils.d(TAG, "parserResponse put dispatcherKey:"
							+ dispatcherKey);
					this.entryMap.put(dispatcherKey, entry);
					entry.setConfigList(listIp);
				} else {
					LogUtils.d(TAG,
							"parserResponse pushConfigList is isEmpty");
				}
			}
		} else {
			LogUtils.d(TAG, String.format("parserResponse:%s", response));

			if (!TextUtils.isEmpty(response)) {
				String networkTag = getNetworkTag(this.context);
				DispatcherEntry entry = (DispatcherEntry) this.entryMap
						.get(getDispatcherKey(this.context));
				if (entry == null) {
					entry = new DispatcherEntry();
				}

				List listIp = new ArrayList();
				if (entry.isEmpty()) {
					listIp = new ArrayList();
				}

				// A malformed body throws JSONException, which fetchConfigList catches and
				// ignores; an errno other than "0" returns without touching the cache.
				JSONObject json = new JSONObject(response);
				String errno = json.optString("errno");

				if (!TextUtils.equals(errno, "0")) {
					return;
				}
				JSONArray hosts = json.optJSONArray("data");
				for (int i = 0; hosts != null && i < hosts.length(); i++) {
					JSONObject host = hosts
							.getJSONObject(i);
					if (host != null) {
						IpConfig config = new IpConfig();
						config.setNetworkType(networkTag);
						if (networkTag.equals("wifi")) {
							String ssid = NetUtils.getSSID(this.context);
							config.setSsid(ssid);
						}
						String ip = host.optString("");
						int port = host.optInt("");
						if (TextUtils.isEmpty(ip)
								|| !NetUtils.validate(ip)) {
							LogUtils.d(TAG, String.format(
									"ip address is invalidate:%s", ip));
							continue;
						} else {
							// A missing or zero port becomes 80, matching the text format's
							// default.
							if (port == 0) {
								port = 80;
							}
							config.setIp(ip);
							config.setPort(port);
							LogUtils.d(TAG, String.format(Locale.ENGLISH,
									"[add config ip:%s,port:%d]",
									config.getIp(), config.getPort()));
							listIp.add(config);
						}
					} else {
						LogUtils.d(TAG,
								"parserResponse response is empty and response:"
										+ response);
					}
				}

				if (!listIp.isEmpty()) {
					entry.setUpdateTime(SystemClock.elapsedRealtime());
					entry.setFailCount(0);
					String dispatcherKey = getDispatcherKey(this.context);
					LogUtils.d(TAG, "parserResponse put dispatcherKey:"
							+ dispatcherKey);
					this.entryMap.put(dispatcherKey, entry);
					entry.setConfigList(listIp);
				} else {
					LogUtils.d(TAG,
							"parserResponse pushConfigList is isEmpty");
				}
			}
		}
	}

	/**
	 * Appends each optional parameter only when non-empty. Example in the non-open-API branch: app
	 * id "a1", version "3.0", no user or retry gives
	 * dispatchUrl+"?appId=a1&source=a1&version=3.0". The open-API branch uses "product" and writes
	 * 1 whenever a version is given.
	 */
	private String buildDispatchUrl(String appId, String version, String flag,
			String user, String retry) {
		if (PushClientConfig.isSupportOpenApi(context)) {
			StringBuilder dst = new StringBuilder();
			dst.append(dispatchUrl);
			dst.append("?product=");
			dst.append(appId);

			if (!TextUtils.isEmpty(flag)) {
				dst.append("&source=");
				dst.append(flag);
			}
			if (!TextUtils.isEmpty(user)) {
				dst.append("&user=");
				dst.append(user);
			}

			if (!TextUtils.isEmpty(version)) {
				dst.append("&version=");
				dst.append(1);
			}

			if (!TextUtils.isEmpty(retry)) {
				dst.append("&retry=");
				dst.append(retry);
			}

			String url = dst.toString();
			LogUtils.d(TAG, String.format("DispatchURL:%s", url));
			return url;
		} else {
			StringBuilder dst = new StringBuilder();
			dst.append(dispatchUrl);
			LogUtils.d(TAG, "DISPATCH_URL:" + dispatchUrl);
			dst.append("?appId=");
			dst.append(appId);
			if (!TextUtils.isEmpty(flag)) {
				dst.append("&source=");
				dst.append(flag);
			}
			if (!TextUtils.isEmpty(user)) {
				dst.append("&user=");
				dst.append(user);
			}
			if (!TextUtils.isEmpty(version)) {
				dst.append("&version=");
				dst.append(version);
			}
			if (!TextUtils.isEmpty(retry)) {
				dst.append("&retry=");
				dst.append(retry);
			}
			String url = dst.toString();
			LogUtils.i(TAG, String.format("DispatchURL:%s", url));
			return url;
		}
	}

	/**
	 * Returns null when no usable list exists, which makes loadConfigure fetch. Once the failure
	 * count exceeds the maximum, the list is cleared first; otherwise an index from 0 to size-1 is
	 * drawn at random.
	 */
	private synchronized IpConfig pickConfig(String key) {
		DispatcherEntry entry = (DispatcherEntry) this.entryMap.get(key);

		if (entry == null) {
			return null;
		}
		if (entry.getFailCount() > this.settings.getMaxFailCount()) {
			entry.configList.clear();
		}
		if (entry.isExpired() || entry.isEmpty()) {
			return null;
		}

		int randIdx = AndroidUtils.randInt(0, entry.configList.size()-1);
		return (IpConfig) entry.configList.get(randIdx);
	}

	/**
	 * Result codes: 0 served (from cache or after a fetch), 1 no network, 2 HTTP failure, 3
	 * response received but nothing usable. Example with a maximum of 3: failCount 3 skips the
	 * cache and fetches with a retry marker; failCount 4 makes pickConfig clear the list, so it
	 * fetches without one. getMaxFailCount must be non-zero because of the modulo.
	 */
	public synchronized void loadConfigure(ConfigLoadListener listener,
			boolean paramBoolean) {
		LogUtils.d(TAG, "loadPushConfigure");

		if (listener == null) {
			LogUtils.e(TAG, "loadPushConfigure == null");
			return;
		}

		if (!NetUtils.networkIsConnected(this.context)) {
			LogUtils.d(TAG, "loadPushConfigure network is disconnected");
			listener.onConfigLoad(null, null, false, 1, paramBoolean);
			return;
		}

		String key = getDispatcherKey(this.context);
		DispatcherEntry entry = (DispatcherEntry) this.entryMap.get(key);
		String retry = "";
		if ((entry != null) && (entry.getFailCount() > 0)
				&& (entry.getFailCount() % settings.getMaxFailCount() == 0)) {
			LogUtils.d(TAG, "need append \"retry\" to dispatcher url");
			retry = "";
		} else {
			IpConfig config = pickConfig(key);
			if (config != null) {
				listener.onConfigLoad(entry, config, true, 0, paramBoolean);
				return;
			}
		}

		requestConfigList(this.settings.getAppId(), this.settings.getUserId(), retry,
				new FinishListener() {

					@Override
					public void onFinished(boolean isSuccess) {
						if (isSuccess) {
							// Picks again with the key captured before the request, now that
							// parseResponse may have filled that entry.
							IpConfig config = ConfigLoader.this.pickConfig(key);
							if (config != null) {
								LogUtils.d(TAG,
										"onConfigListHttpLoadFinished success");
								DispatcherEntry entry = (DispatcherEntry) ConfigLoader.this.entryMap
										.get(key);
								listener.onConfigLoad(entry, config, true, 0,
										paramBoolean);
							} else {
								LogUtils.e(
										TAG,
										"onConfigListHttpLoadFinished isSuccess ,but pushConfig == null");
								listener.onConfigLoad(null, null, false, 3,
										paramBoolean);
							}
						} else {
							LogUtils.d(TAG,
									"onConfigListHttpLoadFinished failed");
							listener.onConfigLoad(null, null, false, 2,
									paramBoolean);
						}

					}

				});
	}

	/**
	 * true means the HTTP request succeeded, whatever parsing produced.
	 */
	private interface FinishListener {
		void onFinished(boolean isSuccess);
	}

	/**
	 * resultCode follows loadConfigure's codes; paramBoolean is passed back unchanged.
	 */
	public interface ConfigLoadListener {
		public void onConfigLoad(DispatcherEntry entry, IpConfig config,
				boolean isSuccess, int resultCode, boolean paramBoolean);
	}

}
