/*
 * Loads one native ad through KSNative and shows it as an interstitial inside a non-cancelable,
 * dimmed Dialog. The constructor (and reload) clears old state, checks the activity, builds a
 * KSNative from the app id and position id supplied by ADShow, and schedules loadAd 100 ms later.
 * On success KsNativeListener hands the returned list to addAd, which builds a three-image or
 * big-image view from the first item, adds a close button, sizes it from the screen width, reports
 * exposure, and shows it when autoShow is set, otherwise waiting for show(). release() empties
 * container, nativeData and dialog and runs at the start of most paths, so each load begins from
 * empty state; failures go to the ADListener and RemoteLogger.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.AInterstitial;
import com.calvoria.ij.util.ActivityUtils;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.RemoteLogger;
import com.calvoria.ij.util.StateHolder;
import com.calvoria.ij.v.view.AdNative2Image2Text;
import com.calvoria.ij.v.view.AdNative3Image;
import com.ij.f.d.ad.FADError;
import com.ij.f.d.ad.FADNativeDataRef;
import com.ij.f.d.ad.FADNativeListener;
import com.ij.f.d.ad.KSNative;

import java.util.List;

/**
 * 原生插屏广告
 */
public final class KsInterstitialAd extends AInterstitial {
	/**
	 * First item of the most recently loaded list; set in addAd and cleared by release.
	 */
	private FADNativeDataRef nativeData;
	private Dialog dialog;
	/**
	 * Cached by resolvePosId; an empty value means it has not been resolved yet.
	 */
	private String posId = "";
	private int adCount = 1;
	/**
	 * Set true before each KSNative is created; addAd only creates a new container while this is
	 * true.
	 */
	private boolean ready;
	private KSNative ksNative;

	/**
	 * checkActivity throws an unchecked exception when the activity is not alive, after calling
	 * listener.onError, so construction then fails and no load is scheduled. The first release
	 * runs before any field is assigned and only logs its failure.
	 */
	public KsInterstitialAd(Activity activity, boolean autoShow, String target, final ADListener listener) {
		try{
			release();
		}catch(Exception e){
			RemoteLogger.error("ad","initInterstitialKS.destory",e);
		}
		this.activity = activity;
		this.autoShow = autoShow;
		this.listener = listener;
		this.target = target;
		this.isReport = ADShow.isRt(activity);
		release();
		checkActivity();
		this.ready = true;
		KsNativeListener advL = new KsNativeListener();
		// new Handler() binds to the calling thread's Looper, so this constructor must run on a
		// thread that has one; the load then runs 100 ms later on that thread.
		ksNative = new KSNative(this.activity, ADShow.getInstance().getAppId(this.activity, 12, this.target, 5), resolvePosId(this.activity), advL);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAd();
			}
		}, 100);
	}

	/**
	 * Builds a 30dp white "╳" label on a translucent black oval, anchored top-right with 2dp
	 * margins, adds it to the given container and returns it.
	 */
	private TextView createCloseButton(ViewGroup container){
		TextView closeBtn = new TextView(activity);
		closeBtn.setTextColor(Color.WHITE);
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		closeBtn.setText("╳");
		closeBtn.setGravity(Gravity.CENTER);
		GradientDrawable closeShape = new GradientDrawable();
		closeShape.setShape(GradientDrawable.OVAL);
		closeShape.setColor(Color.parseColor("#4D000000"));
		closeShape.setCornerRadius(DensityUtil.dpToPx(activity, 15));
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			closeBtn.setBackground(closeShape);
		} else {
			closeBtn.setBackgroundDrawable(closeShape);
		}
		int size = DensityUtil.dpToPx(activity, 30);
		FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(size, size);
		closeLp.gravity = Gravity.RIGHT | Gravity.TOP;
		closeLp.topMargin = DensityUtil.dpToPx(activity, 2);
		closeLp.rightMargin = DensityUtil.dpToPx(activity, 2);
		container.addView(closeBtn, closeLp);
		return closeBtn;
	}

	/**
	 * Looks the id up only while the cache is empty; an empty result is logged and returned, and
	 * the lookup is retried on the next call.
	 */
	private String resolvePosId(Context context) {
		if (TextUtils.isEmpty(posId)){
			posId = ADShow.getInstance().getPOSID(context,12, target, 5);
			if(TextUtils.isEmpty(posId)){RemoteLogger.info("ad","插屏ID空 5->12-> null");}
		}
		return posId;
	}

	/**
	 * Repeats the constructor's setup with the current activity, target and listener, then
	 * schedules a fresh load after 100 ms.
	 */
	private void reload() {
		release();
		checkActivity();
		this.ready = true;
		KsNativeListener advL = new KsNativeListener();
		ksNative = new KSNative(this.activity, ADShow.getInstance().getAppId(this.activity, 12, target, 5), resolvePosId(this.activity), advL);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAd();
			}
		}, 100);
	}

	@Override
	public final void loadAd() {
		// A failing release here is only printed so the load still proceeds.
		try{
			release();
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			// An inactive activity makes checkActivity throw; the catch below logs it and no
			// request is made.
			checkActivity();
			if (ksNative != null) {
				// Requests one ad; the result arrives through KsNativeListener.
				ksNative.loadAd(1);
			}
		} catch (Exception e) {
			RemoteLogger.error("ad","AInterstitialTT.loadAd",e);
		}
	}

	/**
	 * Synchronized so two load callbacks cannot build and fill the container at the same time.
	 */
	private synchronized void addAd(List<FADNativeDataRef> list) {
		try {
			checkActivity();
			if (container == null && ready) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				container = new FrameLayout(activity);
			}
			if (container != null && container.getChildCount() > 0) {
				container.removeAllViews();
			}
			nativeData = null;
			// An empty list throws here; the catch at the end logs it and reports onError if the
			// activity is alive.
			nativeData = list.get(0);
			FADNativeDataRef data = nativeData;
			// The container stays null when ready is false, so the error is reported and state is
			// released.
			if (container == null) {
				if (this.listener != null && ksNative != null) {
					listener.onError(new ADError(-1, "广告容器为null"));
				}
				try{
					release();
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			if (data != null) {
				final ViewGroup ad;
				List<String> images = data.getImgList();
				// A non-empty image list selects the three-image layout; otherwise the big-image
				// layout uses the single image URL.
				if (images != null && images.size() != 0) {
					AdNative3Image view = new AdNative3Image(activity);
					view.setText(data.getDesc());
					view.setTitle(data.getTitle());
					view.setImages(images);
					ad = view;
					// The view's own close button is hidden so only the button added below closes
					// the ad.
					view.closeButton.setVisibility(View.GONE);
				} else {
					AdNative2Image2Text view = new AdNative2Image2Text(activity);
					view.setTitle(data.getTitle());
					view.setText(data.getDesc());
					view.setBigImage(data.getImgUrl());
                    view.mediaImage.setVisibility(View.VISIBLE);
					ad = view;
					view.closeButton.setVisibility(View.GONE);
				}
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                TextView closeBtn = new TextView(activity);
                closeBtn.setTextColor(Color.WHITE);
                closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                closeBtn.setText("╳");
                closeBtn.setGravity(Gravity.CENTER);
                GradientDrawable closeShape = new GradientDrawable();
                closeShape.setShape(GradientDrawable.OVAL);
                closeShape.setColor(Color.parseColor("#4D000000"));
                closeShape.setCornerRadius(DensityUtil.dpToPx(activity, 15));
                if (Build.VERSION.SDK_INT >= 16) {
                    closeBtn.setBackground(closeShape);
                } else {
                    closeBtn.setBackgroundDrawable(closeShape);
                }
                int size = DensityUtil.dpToPx(activity, 30);
                FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(size, size);
                closeLp.gravity = Gravity.RIGHT | Gravity.TOP;
                closeLp.topMargin = DensityUtil.dpToPx(activity, 2);
                closeLp.rightMargin = DensityUtil.dpToPx(activity, 2);
                ad.addView(closeBtn, closeLp);
                closeBtn.setOnClickListener(new CloseClickListener(ad, data));
				// Worked example: portrait, widthPixels 1080 and density 3.0 give (int)(360 + 0.5)
				// = 360dp, minus 30 = 330dp, then converted to pixels by DensityUtil. Landscape
				// uses heightPixels instead; any other orientation keeps 340, giving 310.
				int nw = 340;
				if (activity != null) {
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int orientation = activity.getResources().getConfiguration().orientation;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						nw = (int) (dm.heightPixels / dm.density + 0.5f);
					} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						nw = (int) (dm.widthPixels / dm.density + 0.5f);
					}
				}
				nw = nw - 30;
				int adWidth = new StateHolder(nw).value;
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are passed through; any other
				// non-positive width leaves the MATCH_PARENT default.
				if (adWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				} else if (adWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (adWidth > 0) {
					lp.width = DensityUtil.dpToPx(activity, adWidth);
				}
						
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				container.addView(ad, lp);
				ad.setBackgroundResource(android.R.color.white);
				// Exposure is reported as soon as the view is built, before the dialog is shown.
				ksNative.exposured(nativeData);
				ad.setOnClickListener(new AdClickListener(data));
				if (autoShow) {
					// 自动打开
					show();
				}
			}
			// onSuccess also fires when the first item is null and no view was built.
			if (this.listener != null && ksNative != null) {
				listener.onSuccess();
			}
		} catch (Exception e) {
			RemoteLogger.error("ad", "addAd", e);
			if (listener != null && ActivityUtils.isAlive(activity)) {
				listener.onError(new ADError(-1, String.valueOf(e.getMessage())));
			}
		}
	}

	/*根据屏幕方向取屏幕宽度(dp)减30作为广告宽度*/
	private StateHolder getAdSize(){
		int nw = 340;
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				nw = (int) (dm.heightPixels / dm.density + 0.5f);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				nw = (int) (dm.widthPixels / dm.density + 0.5f);
			}
		}
		nw = nw - 30;
		return new StateHolder(nw);
	}

	/**
	 * Performs the same width and layout-parameter steps as addAd and returns the parameters.
	 */
	private ViewGroup.LayoutParams createLayoutParams(){
		int nw = 340;
		if (activity != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				nw = (int) (dm.heightPixels / dm.density + 0.5f);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				nw = (int) (dm.widthPixels / dm.density + 0.5f);
			}
		}
		nw = nw - 30;
		int adWidth = new StateHolder(nw).value;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if (adWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else if (adWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (adWidth > 0) {
			lp.width = DensityUtil.dpToPx(activity, adWidth);
		}
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		return lp;
	}

	@Override
	public final void show() {
		showAsPopupWindow();
	}

	@Override
	public final void showAsPopupWindow() {
		// runOnUiThread runs at once on the UI thread and otherwise posts there, since dialogs
		// must be created on the UI thread.
		if (ActivityUtils.isAlive(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
	}

	private void showDialog() {
		// Nothing to show until addAd has built a container.
		if (container == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// A view can have only one parent, so the container is detached from any earlier dialog
		// before reuse.
		if (container.getParent() instanceof ViewGroup) {
			((ViewGroup) container.getParent()).removeView(container);
		}
		dialog = new Dialog(activity);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The title feature must be requested before content is added, which is why it comes
		// before show and setContentView.
		dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(container);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog.getWindow().setDimAmount(0.5f);
		} else {
			WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
			lp2.dimAmount = 0.5f;
			dialog.getWindow().setAttributes(lp2);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// A transparent window background leaves only the ad view's white background and the 0.5
		// dim visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public final void closeAd() {
		try{
			release();
		}catch(Exception e){
			RemoteLogger.error("ad","closeAd",e);
		}
	}

	/**
	 * The dialog is dismissed before its reference is dropped so no showing window is orphaned.
	 */
	private void release() {
		nativeData = null;
		if (container != null) {
			container.removeAllViews();
			container = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}


	/*检验Activity*/
	private void checkActivity() {
		if (!ActivityUtils.isAlive(activity)) {
			if (this.listener != null) {
				listener.onError(new ADError(-1, "Activity is not running"));
			}
			Exception e = new Exception("Activity is not running");
			RemoteLogger.error("ad", "adinterstitialKS.precondition",e);
			throw sneakyThrow(e);
		}
	}

	/*不声明地抛出受检异常*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception is thrown unchanged; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

	/**
	 * onADError and onNoAD both log the SDK code and message and forward them unchanged to the
	 * listener.
	 */
	final class KsNativeListener implements FADNativeListener {
		@Override
		public void onADError(FADNativeDataRef myADNativeData, FADError adError) {
			RemoteLogger.error("ad","adinterstitialKS.onADError",new Exception(adError.getErrorCode() + ";" + adError.getErrorMsg()));
			if (listener != null) {
				listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
			}
		}

		@Override
		public void onADLoaded(List<FADNativeDataRef> arrayList) {
			addAd(arrayList);
		}

		@Override
		public void onNoAD(FADError adError) {
			RemoteLogger.error("ad","adinterstitialKS.onNoAD",new Exception(adError.getErrorCode() + ";" + adError.getErrorMsg()));
			if (listener != null) {
				listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
			}
		}
	}

	/*广告关闭监听器*/
	final class CloseClickListener implements View.OnClickListener {
		private boolean clicked;
		private ViewGroup container;
		private FADNativeDataRef data;

		private CloseClickListener(ViewGroup container, FADNativeDataRef data) {
			this.container = container;
			this.data = data;
		}

		/**
		 * onClose is sent before release; if release throws, it is logged and tried once more.
		 */
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClose();
			}
			try{
				release();
			}catch(Exception e){
				RemoteLogger.error("ad","adnativecustomFAD.closedClick",e);
				try{
					release();
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
		}
	}

	/*广告点击监听器*/
	final class AdClickListener implements View.OnClickListener {
		private FADNativeDataRef data;

		private AdClickListener(FADNativeDataRef data) {
			this.data = data;
		}

		/**
		 * Forwards the click with the clicked view to the ad data; a null item ignores the click.
		 */
		@Override
		public void onClick(View v) {
			if (data != null) {
				data.onClicked(v);
			}
		}
	}
}
