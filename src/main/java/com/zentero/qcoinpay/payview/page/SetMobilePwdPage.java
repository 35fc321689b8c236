/*
 * Builds the screen where the user enters a new numeric payment code on a secure on-screen
 * keyboard, then hands the keyboard's result to the host callback for confirmation. The layout is
 * built for portrait or landscape and rebuilt when the orientation changes, reusing the same tip
 * text and entry view. When the keyboard is attached, the content is padded and scrolled up if the
 * entry box would sit under it, and `resetScroll` undoes this after entry completes. The keyboard
 * type (1 for portrait, 2 for landscape) is cached so that the keyboard is only rebuilt when the
 * orientation changes.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.listener.ClickAction;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.callback.PageCallback;
import com.zentero.qcoinpay.common.ResUtils;
import com.zentero.qcoinpay.common.ResUtils.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBarView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

public class SetMobilePwdPage extends BasePage {
	private static final String TAG = "MimaSetActPage";

	/**
	 * Created lazily on the first `showKeyboard` call and then reused, so its listener is
	 * registered only once.
	 */
	private KeyboardView mKeyboardView;

	private TextView mTipView;
	private MobileKeyBoardEditView mMobilePwdView;
	private RelativeLayout mLayout;
	private RelativeLayout mContentLayout;
	private CustomScrollView mScrollView;

	/**
	 * Type of the keyboard currently built: 0 means none has been built yet, so the first call to
	 * `showKeyboard` with 1 or 2 always builds one.
	 */
	private int mKeyBoardType = 0;

	// 安全键盘的高度
	private int mKeyBoardHeight;
	/**
	 * Screen height minus the status bar, recomputed each time the keyboard is attached; used as
	 * the y coordinate of the keyboard's bottom edge.
	 */
	private int mContentHeight;

	private PageCallback host;

	public SetMobilePwdPage(Activity activity,
			PageCallback callback) {
		super(activity);
		host = callback;
		initView();
	}

	/**
	 * Resizes the host root view to the new screen size minus the status bar, then rebuilds the
	 * layout for the new orientation and shows the matching keyboard type. Because the type
	 * changes, `showKeyboard` rebuilds the keyboard, and `resetKeyboard` clears any digits already
	 * entered.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ViewGroup vg = host.getRootViewGroup();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		vg.getLayoutParams().width = dm.widthPixels;
		vg.getLayoutParams().height = dm.heightPixels
				- DisplayUtils.getStatusBarHeight(activity);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
			showKeyboard(1);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
			showKeyboard(2);
		}
	}

	@Override
	protected TitleBarView createTitleBar() {
		TitleBarView titleBar = new TitleBarView(activity, null);
		titleBar.setTitle(ResUtils.getString(StringKey.set_mobile_pwd));
		titleBar.setId(DisplayUtils.generateViewId());
		// The title-bar back button hides any system soft input and steps back through the host,
		// while the hardware back key goes to `host.handleExit` instead.
		titleBar.setBackAction(new ClickAction() {

			@Override
			public void onClicked(View v) {
				// 返回按钮
				DisplayUtils.hideSoftInput(activity);
				host.goBack();
			}
		});
		return titleBar;
	}

	@Override
	protected void onBackPressed() {
		host.handleExit();
	}

	/**
	 * Receives the secure keyboard's events: the entry-box dot count follows each change, error
	 * codes become toasts, and completion passes the result on.
	 */
	private KeyboardView.OnKeyboardLegalActionListener mKeyListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onCompleted() {
			// An empty result is treated as a failed check and the user stays on this page;
			// otherwise the result goes to the confirm step.
			String sec = mKeyboardView.getSec();
			if (TextUtils.isEmpty(sec)) {
				ToastUtils.show(activity, ResUtils.getString(StringKey.mp_check_fail));
			} else {
				host.gotoConfirmMobilePwd(sec);
			}
			// Runs in both branches, so the content scrolls back and its extra padding is cleared
			// whether or not the entry was accepted.
			resetScroll(DisplayUtils.getConfiguration(activity));
		}

		@Override
		public void onChanged(int length) {
			// Only the entered length reaches the edit view, which draws that many markers; the
			// digits stay inside the keyboard view.
			mMobilePwdView.setLength(length);
		}

		@Override
		public void onError(final int reason) {
			StringKey key;

			// Codes 200, 300 and 400 each map to their own message key; any other code falls back
			// to the generic illegal-input message.
			switch (reason) {
			case 200:
				key = StringKey.illegal_input_repeat;
				break;
			case 300:
				key = StringKey.illegal_input_loopup;
				break;
			case 400:
				key = StringKey.illegal_input_loopdown;
				break;
			default:
				key = StringKey.illegal_input_other;
				break;
			}
			ToastUtils.show(activity.getApplicationContext(),
					ResUtils.getString(key));
		}
	};

	/**
	 * Shows the keyboard of the given type. When the type differs from the cached one, the old
	 * keyboard is detached, a new one is attached, and the content is scrolled if the entry box
	 * would be covered; otherwise the existing view is just made visible again.
	 */
	private void showKeyboard(int keyboardType) {
		if (mKeyboardView == null) {
			mKeyboardView = new KeyboardView(activity);
			mKeyboardView.setPadding(0, 1, 0, 0);
			mKeyboardView.setOnKeyboardLegalActionListener(mKeyListener);
		}
		if (mKeyBoardType != keyboardType) {
			mKeyBoardType = keyboardType;
			// Detaching first is needed because `attachKeyboard` adds the view to the root again,
			// and Android throws if a view that already has a parent is added.
			resetKeyboard(true);
			KeyboardInfo info = KeyboardInfo.newStandardInstance(activity,
					keyboardType);
			Keyboard keyboard = new Keyboard(activity, info);
			mKeyboardView.setKeyboard(keyboard);
			mKeyboardView.setVisibility(View.VISIBLE);
			int heightNow = DisplayUtils.dip2px(activity, 230);
			int top = attachKeyboard(heightNow);
			Logger.log(TAG, "real_top_position is : " + top);
			scrollIfCovered(top);
		} else {
			mKeyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 键盘遮挡编辑框时上移内容
	 * 
	 * @param top 键盘顶部位置
	 */
	private void scrollIfCovered(int top) {
		// The extra 45dp leaves room below the entry box. For example, if the bottom plus margin
		// is 490 and the keyboard top is 400, the content moves up by 90.
		int mobilePwdViewBottom = mMobilePwdView.getBottom()
				+ DisplayUtils.dip2px(activity, 45);
		Logger.log(TAG, "mMobilePwdView Bottom : " + mobilePwdViewBottom);

		if (mobilePwdViewBottom > top) {
			int up = mobilePwdViewBottom - top;
			updateLayoutForKeyboard(up);
		}
	}

	/**
	 * 为键盘留出空间并上移内容
	 * 
	 * @param up
	 */
	private void updateLayoutForKeyboard(int up) {
		Logger.log(TAG, "updateSelfParam up is : " + up);
		Configuration conf = DisplayUtils.getConfiguration(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params;
		// Bottom padding equal to the whole content height gives the scroll view enough scrollable
		// length to move the content by `up`.
		int bottom = dm.heightPixels - DisplayUtils.getStatusBarHeight(activity);
		int top = DisplayUtils.dip2px(activity, 15);

		int sideWidth = DisplayUtils.dip2px(activity, 15);
		params = new RelativeLayout.LayoutParams(0, 0);
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Portrait keeps 15dp side padding at full width; landscape uses a centred 330dp
			// column with no side padding, matching the landscape entry-box width.
			mLayout.setPadding(sideWidth, top, sideWidth, bottom);
		} else if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			params.width = DisplayUtils.dip2px(activity, 330);
			mLayout.setPadding(0, top, 0, bottom);
		} else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mLayout.setPadding(sideWidth, top, sideWidth, bottom);
		}
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		// Removing and re-adding `mLayout` applies the new layout params in one step before the
		// scroll starts.
		mContentLayout.removeView(mLayout);
		mContentLayout.addView(mLayout, params);
		DisplayUtils.smoothScrollTo(activity, mScrollView, up, 500);
	}

	/**
	 * Adds the keyboard to the bottom of the host root view and returns the keyboard's top edge.
	 * The argument and the logged `mKeyBoardHeight` are not used in the calculation.
	 */
	private int attachKeyboard(int keyboardHight) {
		Logger.log(TAG, "showKeyBoard mKeyBoardHeight : " + mKeyBoardHeight);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mContentHeight = dm.heightPixels - DisplayUtils.getStatusBarHeight(activity);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;

		ViewGroup rootView = host.getRootViewGroup();
		rootView.addView(mKeyboardView, params);
		// For example, a content height of 1200 and a keyboard height of 800 place the keyboard
		// top at 400.
		int realtop = mContentHeight
				- mKeyboardView.getKeyboard().getHeight();
		return realtop;
	}

	/**
	 * Scrolls back to the top over 500 ms and clears the padding only after the same 500 ms, so
	 * the extra space remains until the scroll has finished.
	 */
	public void resetScroll(Configuration conf) {
		DisplayUtils.smoothScrollTo(activity, mScrollView, 0, 500);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLayout.setPadding(0, 0, 0, 0);
			}
		}, 500);
	}

	/**
	 * Builds the base view tree, `parent` → scroll view → `mContentLayout`, and then fills the
	 * content layout for the current orientation.
	 */
	@Override
	public void onCreateView(RelativeLayout parent, Configuration newConfig) {
		mScrollView = new CustomScrollView(activity);
		parent.addView(mScrollView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mContentLayout = new RelativeLayout(activity);
		mScrollView.addView(mContentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			updateViewByDirection("IS_PORT");
		}
	}

	private void updateViewByDirection(String direction) {
		if (!"IS_PORT".equals(direction)
				&& !"IS_LAND".equals(direction)) {
			Logger.log(TAG, "illegal param for updateViewByDirection!");
			return;
		}

		// Rebuilds only when the direction actually changes, so repeated calls with the same
		// direction keep the current views and their state. Clearing `mContentLayout` detaches
		// `mLayout` so it can be added again.
		if (!direction.equals(mDirection)) {
			mDirection = direction;

			// remove layout, offer to create a appropriate one
			mContentLayout.removeAllViews();

			if ("IS_PORT".equals(mDirection)) {
				buildPortraitLayout();
			} else {
				buildLandscapeLayout();
			}
		}
	}

	/**
	 * Portrait layout: full-width `mLayout` holding the tip 45dp from the top and, below it, a
	 * full-width 55dp entry box with 15dp margins.
	 */
	private void buildPortraitLayout() {
		if (mLayout == null) {
			mLayout = new RelativeLayout(activity);
			mLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// The reused child views must first be detached from their old parent before they are
		// added again below.
		mLayout.removeAllViews();
		mLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout
				.getLayoutParams();

		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mContentLayout.addView(mLayout, layoutParams);

		if (mTipView == null) {
			mTipView = new TextView(activity);
			mTipView.setId(DisplayUtils.generateViewId());
			mTipView.setTextColor(0xff333333);
			mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mTipView.setText(ResUtils.getString(StringKey.mobile_pwd_hint1));

			mTipView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTipView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.topMargin = DisplayUtils.dip2px(activity, 45);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayout.addView(mTipView, params);

		if (mMobilePwdView == null) {
			mMobilePwdView = new MobileKeyBoardEditView(activity);
			mMobilePwdView.setId(DisplayUtils.generateViewId());
			mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		// The click listener is set on every build so that tapping the entry box asks for the
		// keyboard type matching this orientation.
		mMobilePwdView.setOnClickListener(new ClickAction() {
			@Override
			public void onClicked(View v) {
				// 编辑框
				showKeyboard(1);
			}
		});

		params = (RelativeLayout.LayoutParams) mMobilePwdView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = DisplayUtils.dip2px(activity, 55);
		params.leftMargin = DisplayUtils.dip2px(activity,15);
		params.rightMargin = DisplayUtils.dip2px(activity, 15);
		params.topMargin = DisplayUtils.dip2px(activity, 15);
		params.addRule(RelativeLayout.BELOW, mTipView.getId());
		mLayout.addView(mMobilePwdView, params);
	}

	/**
	 * Landscape layout: same views as portrait, but with a 20dp tip margin and a 330dp entry box
	 * centred horizontally.
	 */
	private void buildLandscapeLayout() {
		if (mLayout == null) {
			mLayout = new RelativeLayout(activity);
			mLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		mLayout.removeAllViews();
		mLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout
				.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mContentLayout.addView(mLayout, params);

		if (mTipView == null) {
			mTipView = new TextView(activity);
			mTipView.setId(DisplayUtils.generateViewId());
			mTipView.setTextColor(0xff333333);
			mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			mTipView.setText(ResUtils.getString(StringKey.mobile_pwd_hint1));

			mTipView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		params = (RelativeLayout.LayoutParams) mTipView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.topMargin = DisplayUtils.dip2px(activity, 20);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mLayout.addView(mTipView, params);

		if (mMobilePwdView == null) {
			mMobilePwdView = new MobileKeyBoardEditView(activity);
			mMobilePwdView.setId(DisplayUtils.generateViewId());
			mMobilePwdView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		mMobilePwdView.setOnClickListener(new ClickAction() {
			@Override
			public void onClicked(View v) {
				// 编辑框
				showKeyboard(2);
			}
		});

		params = (RelativeLayout.LayoutParams) mMobilePwdView.getLayoutParams();
		params.width = DisplayUtils.dip2px(activity, 330);
		params.height = DisplayUtils.dip2px(activity, 55);
		params.addRule(RelativeLayout.BELOW, mTipView.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.topMargin = DisplayUtils.dip2px(activity, 15);
		mLayout.addView(mMobilePwdView, params);
		mLayout.invalidate();
	}

	/**
	 * Clears the entered digits and resets the keyboard. When `isRemove` is true the keyboard is
	 * also detached from its parent, which `showKeyboard` relies on before it attaches the view
	 * again.
	 */
	public void resetKeyboard(boolean isRemove) {
		if (mMobilePwdView != null) {
			mMobilePwdView.clear();
		}

		if (mKeyboardView != null) {
			ViewParent parent = mKeyboardView.getParent();
			if (parent != null && isRemove) {
				((ViewGroup) parent).removeView(mKeyboardView);
			}
			mKeyboardView.reset();
		}
	}

	public boolean isKeyboardShowing() {
		return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Uses GONE but leaves the keyboard attached, so a later `showKeyboard` with the same type
	 * only makes it visible again.
	 */
	public void hideKeyboard() {
		if (mKeyboardView != null) {
			mKeyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replays a tap on the entry box, which opens the keyboard through its click listener. Nothing
	 * happens if the entry box is not yet built or not on screen.
	 */
	public void triggerEditClick() {
		if (mMobilePwdView != null && mMobilePwdView.isShown()) {
			mMobilePwdView.performClick();
		}
	}
}
