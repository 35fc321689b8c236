/*
 * Shows a splash ad through the TTAdNative SDK, preferring a native ad drawn into an
 * AdNativeSplash view and otherwise using the SDK's own splash view. The constructor validates the
 * activity and container, creates adNative, and takes the native path when a native position id is
 * configured, else the splash path. Each load path sets useNative before calling buildAdSlot,
 * which reads it to choose the id, ad type and count. A native error, an empty result, or a chosen
 * ad without images falls back to loadSplashAd. Download-type ads share the downloading flag with
 * a listener that shows progress toasts.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.peldenex.sdk.abfcore.AdSlot;
import com.peldenex.sdk.abfcore.TTAdNative;
import com.peldenex.sdk.abfcore.TTAdSdk;
import com.peldenex.sdk.abfcore.TTAppDownloadListener;
import com.peldenex.sdk.abfcore.TTNativeAd;
import com.peldenex.sdk.abfcore.TTSplashAd;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;
import com.calvoria.ij.h.ao.ASplash;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.v.view.AdNativeSplash;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public final class TtSplashAdapter extends ASplash {

	private TTAdNative adNative;
	private TTSplashAd splashAd;

	/**
	 * Number of native ads asked for in one request; only one of them is shown.
	 */
	private int nativeAdCount = 3;
	private int timeoutMillis = 0;
	private boolean useNative;
	/**
	 * The native ad picked from the last result list; stays null if no non-skipped ad has been
	 * found.
	 */
	TTNativeAd nativeAd;

	private String posId = "";
	private String nativePosId = "";

	/**
	 * True from the first active-download event until an idle, paused, failed or finished event;
	 * read by the splash click handler.
	 */
	private boolean downloading = false;
	private TtSplashAdapter() {
		// no instantiate
	}

	public TtSplashAdapter(Activity activity, ViewGroup adContainer, View skipContainer, int timeoutMillis, boolean isStretch,
	                       String target, ADSplashListener adListener) {

		this.activity = activity;
		this.adContainer = adContainer;
		this.skipContainer = skipContainer;
		this.timeoutMillis = timeoutMillis;
		this.target = target;
		this.listener = adListener;
		this.isStretch = isStretch;

		// A zero timeout means none was given and becomes 3000 ms.
		if (this.timeoutMillis == 0) {
			this.timeoutMillis = 3000;
		}

		checkPreconditions();

		// step2:创建TTAdNative对象
		adNative = TTAdSdk.getAdManager().createAdNative(activity);
		// A non-empty native id selects the native path; an empty or null one goes straight to the
		// SDK splash.
		String nativeId = resolveNativePosId(activity);
		if (nativeId != null && nativeId.length() > 0) {
			loadNativeAd();

		} else loadSplashAd();
	}

	/**
	 * Reports download progress by toast for download-type ads; installation events are ignored.
	 */
	class TtDownloadListener implements TTAppDownloadListener {
		@Override
		public void onIdle() {
			downloading = false;
		}

		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			// Only the change into downloading shows a toast, so repeated progress events do not
			// repeat it.
			if (!downloading) {
				downloading = true;
				ActivityUtils.showToast(activity, "下载中...");
			}
		}

		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			ActivityUtils.showToast(activity, "下载暂停");
			downloading = false;
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			ActivityUtils.showToast(activity, "下载失败");
			downloading = false;
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			ActivityUtils.showToast(activity, "下载完成");
			downloading = false;
		}

		@Override
		public void onInstalled(String fileName, String appName) {
		}
	}

	/**
	 * Cached like resolveNativePosId: the lookup runs only while posId is empty, and an empty
	 * result is logged as an error and returned.
	 */
	private String resolvePosId(Context context) {
		if (TextUtils.isEmpty(posId)) {
			posId = ADShow.getInstance().getPOSID(context, 2, target, 2);
			if (TextUtils.isEmpty(posId)) {
				RemoteLogger.error("ad", "开屏ID空", new Exception("2->2-> null"));
			}
		}
		return posId;
	}
	/**
	 * Repeats the constructor's load choice: recreates adNative, then takes the native path if a
	 * native id exists, else the splash path.
	 */
	private void startLoad() {


		// step2:创建TTAdNative对象
		adNative = TTAdSdk.getAdManager().createAdNative(activity);
		String nativeId = resolveNativePosId(activity);
		if (nativeId != null && nativeId.length() > 0) {
			loadNativeAd();

		} else loadSplashAd();
	}

	/**
	 * An empty native id is logged only at info level; callers treat it as the signal to use the
	 * plain splash.
	 */
	private String resolveNativePosId(Context context) {
		if (TextUtils.isEmpty(nativePosId)) {
			nativePosId = ADShow.getInstance().getPOSID(context, 9, target, 2);
			if (TextUtils.isEmpty(nativePosId)) {
				RemoteLogger.info("ad", "开屏原生ID空 2->9-> null");
			}
		}
		return nativePosId;
	}



	final void loadSplashAd() {

		if (adContainer != null && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adContainer.removeAllViews();
				}
			});
		}

		// Must be false before buildAdSlot runs, so the request uses the splash id and a count of
		// 1.
		useNative = false;

		String posId = resolvePosId(activity);

		if (ActivityUtils.isEmpty(posId)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "广告条ID空"));
			}
			return;
		}

		// The timeout is passed to the SDK; if it expires, TtSplashListener.onTimeout reports an
		// error instead of a load.
		adNative.loadSplashAd(buildAdSlot(), new TtSplashListener(), timeoutMillis);
	}

	//开屏广告请求回调
	final class TtSplashListener implements TTAdNative.SplashAdListener {

		@Override
		@MainThread
		public void onError(int code, String message) {
			// Wraps the SDK code and message in an ADError and logs them remotely.
			if (listener != null) {
				listener.onError(new ADError(code, message));
			}
			RemoteLogger.error("ad", "adsplashTT.onNoAD", new Exception(code + "," + message));
		}

		@Override
		@MainThread
		public void onSplashAdLoad(TTSplashAd ad) {
			// A null ad is dropped with no callback to the listener.
			if (ad == null) {
				return;
			}
			//获取SplashView
			splashAd = ad;
			View view = ad.getSplashView();
			adContainer.removeAllViews();
			//把SplashView 添加到ViewGroup中
			adContainer.addView(view);

			// The caller's skip view is hidden on this path, while the native path makes it
			// visible.
			if (skipContainer != null && skipContainer.getVisibility() == View.VISIBLE) {
				skipContainer.setVisibility(View.GONE);
			}

			// 4: 下载类广告
			if (ad.getInteractionType() == 4) {
				ad.setDownloadListener(new TtDownloadListener());
			}

			//设置SplashView的交互监听器
			ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
				// Every click is relayed first; for a download-type ad already downloading, a
				// please-wait toast is also shown.
				@Override
				public void onAdClicked(View view, int type) {
					if (listener != null) {
						listener.onClicked();
					}
					if (splashAd != null) {
						// 4: 下载类广告
						if (splashAd.getInteractionType() == 4){

							if (downloading) {
								ActivityUtils.showToast(activity, "正在努力下载，请稍候");
							}
						}
					}

				}

				@Override
				public void onAdShow(View view, int type) {
					if (listener != null) {
						listener.onSuccess();
					}
				}

				// Skip and time-over both become onDismissed, so the caller cannot tell them
				// apart.
				@Override
				public void onAdSkip() {
					if (listener != null) {
						listener.onDismissed();
					}
				}

				@Override
				public void onAdTimeOver() {
					if (listener != null) {
						listener.onDismissed();
					}
				}
			});
		}

		@MainThread
		@Override
		public void onTimeout() {
			// A timeout reaches the caller as an error with code -1.
			if (listener != null) {
				listener.onError(new ADError(-1, "超时"));
			}
			RemoteLogger.error("ad", "adsplashTT.onNoAD", new Exception("-1,加载超时"));
		}
	}

	private void loadNativeAd() {

		// Checks again, so a dead activity or missing container throws here as it does in the
		// constructor.
		checkPreconditions();

		useNative = true;

		adNative.loadNativeAd(buildAdSlot(), new TTAdNative.NativeAdListener() {
			//请求失败回调
			@Override
			public void onError(int i, String s) {
				// A failed native request falls back to the SDK splash; exceptions from that
				// fallback are printed, not rethrown.
				RemoteLogger.info("ad", "没有原生自渲染，取splashTT");
				try {
					loadSplashAd();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			//请求广告成功调用
			@Override
			public void onNativeAdLoad(List<TTNativeAd> list) {

				// A null or empty list also falls back to the splash path.
				if (list == null || list.size() == 0) {
					try {
						loadSplashAd();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				// 跳过图片模式为5的广告，取第一条其余模式的广告
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getImageMode() == 5) {
						continue;
					} else {
						nativeAd = list.get(i);

						break;
					}

				}

				// Example: if all three returned ads have image mode 5, nativeAd is never assigned
				// and, if still null, the splash path is used; an ad with no images also falls
				// back.
				if (nativeAd == null || nativeAd.getImageList() == null || nativeAd.getImageList().size() == 0) {
					try {
						loadSplashAd();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				if (adContainer != null) {
					adContainer.removeAllViews();
				}

				AdNativeSplash adView;
				adView = new AdNativeSplash(activity);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
				// The native view fills the container.
				adContainer.addView(adView, layoutParams);

				adView.setImageScaleType(isStretch);
				adView.setSkipView(skipContainer);
				adView.setListener(listener);

				//设置广告logo
				if (nativeAd.getAdLogo() != null) {
					adView.setLogoImage(nativeAd.getAdLogo());
				}

				//设置大图
				adView.setImage(nativeAd.getImageList().get(0).getImageUrl());

				// 4: 下载类广告
				if (nativeAd.getInteractionType() == 4) {
					nativeAd.setActivityForDownloadApp(activity);
					nativeAd.setDownloadListener(new TtDownloadListener());
				}
				// The large image is registered as both the click view and the creative view, so
				// SDK interaction is bound to it only.
				List<View> clickViewList = new ArrayList<>();
				clickViewList.add(adView.bigImage);

				List<View> creativeViewList = new ArrayList<>();
				creativeViewList.add(adView.bigImage);

				// The callbacks given here are empty, so no click or show event is relayed from
				// them by this adapter.
				nativeAd.registerViewForInteraction(adView, clickViewList, creativeViewList,
					new TTNativeAd.AdInteractionListener() {
						@Override
						public void onAdClicked(View view, TTNativeAd ad) {
						}

						@Override
						public void onAdCreativeClick(View view, TTNativeAd ad) {

						}

						@Override
						public void onAdShow(TTNativeAd ad) {

						}
					});

				// The skip view is shown on this path, the reverse of the splash path.
				if (skipContainer != null) {
					skipContainer.setVisibility(View.VISIBLE);
				}
				// Success is reported as soon as the view is built and the ad registered, not on
				// an SDK show event.
				if (listener != null && activity != null) {
					listener.onSuccess();
				}
			}
		});
	}

	/**
	 * Picks the requested image size from the screen orientation: portrait keeps 1080x1920,
	 * landscape uses 1280x755, and any other orientation uses the screen width with height 1920,
	 * e.g. 720 px wide gives 720x1920. Without an activity the 1080x1920 default is used.
	 */
	private AdSlot buildAdSlot() {
		int width = 1080, height = 1920;
		if (activity != null) {
			// 按屏幕方向确定期望的图片宽高
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int orientation = activity.getResources().getConfiguration().orientation;
			int widthPixels = displayMetrics.widthPixels;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = 1280;
				height = 755;
			} else if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				width = widthPixels;
			}
		}
		//创建开屏广告请求参数AdSlot
		AdSlot.Builder builder = new AdSlot.Builder()
			.setSupportDeepLink(true)
			.setImageAcceptedSize(width, height);

		String id;
		// Native requests use the native id, native ad type 2 and nativeAdCount ads; splash
		// requests use the splash id and one ad.
		if (useNative) {
			id = resolveNativePosId(activity);
			builder.setNativeAdType(2);
			builder.setAdCount(nativeAdCount);

		} else {
			id = resolvePosId(activity);
			builder.setAdCount(1);
		}
		builder.setCodeId(id);

		AdSlot adSlot = builder.build();
		return adSlot;
	}

	@SneakyThrows
	private void checkPreconditions() {
		if (!ActivityUtils.isActivityAlive(activity)) {
			if (listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			RemoteLogger.error("ad", "adsplashTT.precondition", e);
			throw e;
		}
		if (adContainer == null) {
			if (listener != null) {
				listener.onError(new ADError(-1, "广告容器不能为null"));
			}
			Exception e = new Exception("广告容器不能为null");
			RemoteLogger.error("ad", "adsplashTT.precondition", e);
			throw e;
		}
	}
}
