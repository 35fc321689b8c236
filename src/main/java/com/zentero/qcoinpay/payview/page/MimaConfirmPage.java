/*
 * Builds a payment-password confirmation page: a scroll view holds a root layout, whose content
 * layout carries a hint text and a password display box, and the content is rebuilt whenever the
 * orientation switches between portrait and landscape. Tapping the box attaches a token keyboard
 * at the bottom of the container's root view group, and if the box would sit under the keyboard,
 * the content is padded and scrolled up. Keyboard callbacks echo the entered length into the box
 * and show a toast for illegal input. On completion they hand the keyboard view to the confirm
 * action and scroll back. contentLayout, hintText, pwdEditView and keyboardView are created lazily
 * once and reused across rebuilds, while scrollView and rootLayout only exist after initView has
 * run.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.listener.ClickAction;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.callback.PageCallback;
import com.zentero.qcoinpay.common.ResUtils;
import com.zentero.qcoinpay.common.ResUtils.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TitleBarView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * 支付密码二次验证界面
 *
 */
public class MimaConfirmPage extends BasePage {

    private static final String TAG = "MimaConfirmActPage";
    /**
     * Supplies the root view group that hosts the keyboard and receives the back and exit
     * requests.
     */
    private PageCallback container;

    private MobileKeyBoardEditView pwdEditView; // 手机键盘输入框

    // 键盘
    private TokenKeyboardView keyboardView;
    /**
     * 0 until a keyboard is first built; taps pass 1 in portrait and 2 in landscape, and
     * showKeyboard rebuilds the keyboard only when the requested type differs from this value.
     */
    private int keyboardType = 0;

    private CustomScrollView scrollView;
    private RelativeLayout contentLayout;// 包裹具体内容的父框架
    private RelativeLayout rootLayout;
    private TextView hintText;// 提示信息
    private MimaConfirmAct confirmAct;


    /**
     * confirmAct is assigned only after initPage returns, so it is still null for anything that
     * runs during initPage.
     */
    public MimaConfirmPage(Activity ctx, MimaConfirmAct act, PageCallback c) {
        super(ctx);
        this.container = c;
        initPage();
        this.confirmAct = act;
    }

    /**
     * 创建标题栏
     * 回退按钮隐藏软键盘并返回
     *
     * @return 标题栏对象
     */
    @Override
    protected TitleBarView createTitleBar() {
        Logger.log(TAG, "enter initTileBar.");
        TitleBarView bar = new TitleBarView(activity, null);
        bar.setTitle(ResUtils.getString(StringKey.confirm_mobile_pwd));
        bar.setId(DisplayUtils.generateViewId());
        bar.setBackAction(new ClickAction() {

            @Override
            public void onClickAction(View v) {
                // 隐藏软键盘
                DisplayUtils.hideSoftInput(activity);
                // Soft input is hidden before navigating back so it does not stay open over the
                // previous page.
                container.goBack();
            }
        });
        return bar;
    }

    /**
     * 更新屏幕方向对应的布局
     */
    private void updateViewByDirection(String curDirection) {

        // Any token other than the two orientation tokens is logged and ignored, leaving the
        // layout untouched.
        if (!"IS_PORT".equals(curDirection) && !"IS_LAND".equals(curDirection)) {

            Logger.log(TAG, "illegal param for updateViewByDirection!");
            return;
        }

        // 只有屏幕方向发生了变化, 才进行内容更新
        if (!curDirection.equals(direction)) {
            // direction is the inherited field. Passing the stored token again (for example
            // IS_PORT twice) rebuilds nothing, so only a real orientation change clears rootLayout
            // and rebuilds the content.
            direction = curDirection;

            // 清空所有, 进行新方向的重建
            rootLayout.removeAllViews();

            // 根据当前的方向更新框架大小
            if ("IS_PORT".equals(direction)) {
                buildPortraitLayout();
            } else {
                buildLandscapeLayout();
            }

        }

    }

    /**
     * 构建自身布局
     */
    private void buildPortraitLayout() {

        // 具体内容布局
        if (null == contentLayout) {
            // Created with empty params so the later cast of getLayoutParams to
            // RelativeLayout.LayoutParams succeeds; the same view and params object are reused on
            // every rebuild.
            contentLayout = new RelativeLayout(activity);
            LayoutParams params = new LayoutParams(0, 0);
            contentLayout.setLayoutParams(params);
        }
        // hintText and pwdEditView are re-added below, and a view that still has a parent cannot
        // be added again. Resetting the padding also drops the bottom padding that scrollUp may
        // have set.
        contentLayout.removeAllViews();
        contentLayout.setPadding(0, 0, 0, 0);
        LayoutParams contentParams = (LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.height = LayoutParams.MATCH_PARENT;
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // rootLayout was emptied just before this call in updateViewByDirection, so contentLayout
        // has no parent here.
        rootLayout.addView(contentLayout, contentParams);

        // 提示语
        if (null == hintText) {
            hintText = new TextView(activity);
            hintText.setId(DisplayUtils.generateViewId());
            hintText.setTextColor(0xFF333333);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintText.setText(ResUtils.getString(ResUtils.StringKey.input_mobile_pwd_to_validate_identity));
            LayoutParams params = new LayoutParams(0, 0);
            hintText.setLayoutParams(params);
        }

        LayoutParams cpParams = (LayoutParams) hintText.getLayoutParams();
        cpParams.width = LayoutParams.WRAP_CONTENT;
        cpParams.height = LayoutParams.WRAP_CONTENT;
        // Portrait uses a 45dp top margin for the hint, landscape 20dp.
        cpParams.topMargin = DisplayUtils.dip2px(activity, 45f);
        cpParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(hintText, cpParams);

        // 手机键盘输入框
        if (null == pwdEditView) {
            pwdEditView = new MobileKeyBoardEditView(activity);
            pwdEditView.setId(DisplayUtils.generateViewId());
            pwdEditView.setLayoutParams(new LayoutParams(0, 0));

        }

        // The listener is set again on each rebuild so a tap requests keyboard type 1 in portrait;
        // the landscape build sets type 2.
        pwdEditView.setOnClickListener(new ClickAction() {

            @Override
            public void onClickAction(View v) {
                showKeyboard(1);
            }
        });

        LayoutParams inputParams = (LayoutParams) pwdEditView.getLayoutParams();
        inputParams.width = LayoutParams.MATCH_PARENT;
        inputParams.height = DisplayUtils.dip2px(activity, 55f);
        inputParams.leftMargin = DisplayUtils.dip2px(activity, 15f);
        inputParams.rightMargin = DisplayUtils.dip2px(activity, 15f);
        inputParams.topMargin = DisplayUtils.dip2px(activity, 15f);
        // The box is placed below the hint by id, which is why hintText gets a generated id when
        // it is created.
        inputParams.addRule(RelativeLayout.BELOW, hintText.getId());
        contentLayout.addView(pwdEditView, inputParams);

    }

    /**
     * 横屏模式UI
     */
    private void buildLandscapeLayout() {

        // 具体内容布局
        if (null == contentLayout) {
            contentLayout = new RelativeLayout(activity);
            LayoutParams params = new LayoutParams(0, 0);
            contentLayout.setLayoutParams(params);
        }
        contentLayout.removeAllViews();
        contentLayout.setPadding(0, 0, 0, 0);
        LayoutParams contentParams = (LayoutParams) contentLayout.getLayoutParams();
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.height = LayoutParams.MATCH_PARENT;
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rootLayout.addView(contentLayout, contentParams);

        // 提示语
        if (null == hintText) {
            hintText = new TextView(activity);
            hintText.setId(DisplayUtils.generateViewId());
            hintText.setTextColor(0xFF333333);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hintText.setText(ResUtils.getString(ResUtils.StringKey.input_mobile_pwd_to_validate_identity));
            LayoutParams params = new LayoutParams(0, 0);
            hintText.setLayoutParams(params);
        }

        LayoutParams cpParams = (LayoutParams) hintText.getLayoutParams();
        cpParams.width = LayoutParams.WRAP_CONTENT;
        cpParams.height = LayoutParams.WRAP_CONTENT;
        cpParams.topMargin = DisplayUtils.dip2px(activity, 20f);
        cpParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLayout.addView(hintText, cpParams);

        // 手机键盘输入框
        if (null == pwdEditView) {
            pwdEditView = new MobileKeyBoardEditView(activity);
            pwdEditView.setId(DisplayUtils.generateViewId());
            pwdEditView.setLayoutParams(new LayoutParams(0, 0));

        }

        pwdEditView.setOnClickListener(new ClickAction() {

            @Override
            public void onClickAction(View v) {
                showKeyboard(2);
            }
        });

        LayoutParams inputParams = (LayoutParams) pwdEditView.getLayoutParams();

        // Landscape gives the box a fixed 330dp width centred under the hint, instead of full
        // width with side margins.
        inputParams.width = DisplayUtils.dip2px(activity, 330f);
        inputParams.height = DisplayUtils.dip2px(activity, 55f);

        inputParams.addRule(RelativeLayout.BELOW, hintText.getId());
        inputParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        inputParams.topMargin = DisplayUtils.dip2px(activity, 15f);

        contentLayout.addView(pwdEditView, inputParams);
        // 重绘内容布局
        contentLayout.invalidate();

    }

    /**
     * 显示软键盘， 并将自身整体布局上移, 使最大限度与键盘留出间距
     *
     * @param curType 软键盘类型
     */
    private void showKeyboard(int curType) {

        // The keyboard view is created once and keeps the same listener for the whole page.
        if (null == keyboardView) {
            keyboardView = new TokenKeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }

        // 发现更换了软键盘类型， 进行更新
        if (keyboardType != curType) {
            keyboardType = curType;
            // 重置此时存在的状态(之前的输入框状态和软键盘)
            resetKeyboard(true);

            // 更新软键盘
            KeyboardInfo keyboardInfo = KeyboardInfo.newStandardInstance(activity,
                    keyboardType);
            Keyboard keyboard = new Keyboard(activity, keyboardInfo);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setVisibility(View.VISIBLE);

            // 显示键盘
            int rawTop = DisplayUtils.dip2px(activity, 230.0f);
            // computeKeyboardTop also attaches the keyboard to the root view group. That is safe
            // only because resetKeyboard(true) above has just detached it, since adding a view
            // that already has a parent throws.
            int realTop = computeKeyboardTop(rawTop);

            Logger.log(TAG, "real_top_position is : " + realTop);

            // 调用方法调整自身布局位置
            adjustForKeyboard(realTop);

        } else // 只是进行显示
        {
            keyboardView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 根据动态显示的软键盘位置，调整输入框的纵向位置
     *
     * @param realTop 软键盘顶部位置
     */
    private void adjustForKeyboard(int realTop) {

        // getBottom is relative to contentLayout, and 45dp is kept as a gap above the keyboard.
        // Example: bottom 1200px, 45dp at density 3 is 135px, so 1335; with a keyboard top of 1260
        // the page scrolls up by 75px. If the box plus gap fits above the keyboard, nothing moves.
        int inputBottom = pwdEditView.getBottom() + DisplayUtils.dip2px(activity, 45f);
        Logger.log(TAG, "mMobilePwdView Bottom : " + inputBottom);
        if (inputBottom > realTop) {
            int up = inputBottom - realTop;
            scrollUp(up);
        }

    }

    /**
     * 调整页面整体向上移动
     */
    private void scrollUp(int up) {

        Logger.log(TAG, "updateSelfParam up is : " + up);
        Configuration config = DisplayUtils.getConfiguration(activity);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // contentH is the visible height (screen height minus status bar), used below as extra
        // bottom padding.
        int contentH = dm.heightPixels - DisplayUtils.getStatusBarHeight(activity);
        int paddingV = DisplayUtils.dip2px(activity, 15f);
        int paddingH = DisplayUtils.dip2px(activity, 15f);

        LayoutParams rootParams = new LayoutParams(0, 0);
        rootParams.height = LayoutParams.MATCH_PARENT;
        // The bottom padding makes the content taller than the viewport so the scroll view has
        // room to scroll by up. An orientation that is neither portrait nor landscape is treated
        // like portrait.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootParams.width = LayoutParams.MATCH_PARENT;
            contentLayout.setPadding(paddingH, paddingV, paddingH, contentH);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootParams.width = DisplayUtils.dip2px(activity, 330f);
            contentLayout.setPadding(0, paddingV, 0, contentH);
        } else {
            rootParams.width = LayoutParams.MATCH_PARENT;
            contentLayout.setPadding(paddingH, paddingV, paddingH, contentH);
        }

        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Removing and re-adding applies the new width and rules in one step; the padding set
        // above stays with the view.
        rootLayout.removeView(contentLayout);
        rootLayout.addView(contentLayout, rootParams);

        DisplayUtils.smoothScrollTo(activity, scrollView, up, 500);

    }

    /**
     * 计算出软键盘在当前屏幕下完全显示的位置，并将其添加到根源视图中(帧布局)
     *
     * @param beforeKeyboradHeight 未使用
     */
    private int computeKeyboardTop(int beforeKeyboradHeight) {

        // 可见区域的底部位置(屏幕高度减去状态栏高度)
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // top starts at the bottom of the visible area; after the keyboard is pinned to the
        // bottom, its height is subtracted. Example: 1920px screen, 60px status bar, 600px
        // keyboard gives 1260.
        int top = displayMetrics.heightPixels - DisplayUtils.getStatusBarHeight(activity);

        ViewGroup rootViewGroup = container.getRootViewGroup();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        rootViewGroup.addView(keyboardView, params);

        top -= keyboardView.getKeyboard().getHeight();

        return top;
    }

    /**
     * 滚动回顶部，并延时重置内容布局边距
     */
    public void resetLayout(Configuration configuration) {
        // 滚动回顶部
        DisplayUtils.smoothScrollTo(activity, scrollView, 0, 500);
        // 延时一段时间重置父框架布局边距
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The padding is cleared only after 500 ms on the Handler of the calling thread
                // rather than at once, so the extra bottom padding stays in place while the scroll
                // back to the top is under way.
                contentLayout.setPadding(0, 0, 0, 0);
            }

        }, 500);

    }

    /**
     * scrollView fills the given view and rootLayout fills the scroll view. An undefined
     * orientation is built as portrait.
     */
    @Override
    public void initView(RelativeLayout view, Configuration config) {

        scrollView = new CustomScrollView(activity);
        view.addView(scrollView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        rootLayout = new RelativeLayout(activity);
        scrollView.addView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            updateViewByDirection("IS_PORT");

        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            updateViewByDirection("IS_LAND");

        } else {

            updateViewByDirection("IS_PORT");
        }

    }

    /**
     * 设置根源视图尺寸和更新布局位置(在横竖屏切换的情况下)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 根源视图尺寸调整: 宽为屏幕宽度, 高为屏幕高度减去状态栏高度
        ViewGroup rootViewGroup = container.getRootViewGroup();
        // The root view group's existing layout params are changed in place to the full screen
        // width and the screen height minus the status bar.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        rootViewGroup.getLayoutParams().width = dm.widthPixels;
        rootViewGroup.getLayoutParams().height = dm.heightPixels - DisplayUtils.getStatusBarHeight(activity);

        // 重新初始化正确的布局
        // 横竖屏状态下，进行不同的UI显示
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The type switches between 1 and 2 here, so showKeyboard clears the box and rebuilds
            // the keyboard for the new orientation. Any other orientation value rebuilds nothing
            // and shows no keyboard.
            updateViewByDirection("IS_PORT");
            // 重新显示键盘
            showKeyboard(1);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateViewByDirection("IS_LAND");
            // 重新显示键盘
            showKeyboard(2);
        }
    }

    /**
     * 重置输入框和键盘状态
     *
     * @param isKeepData 为true时先将键盘视图从父布局中移除，再重置
     */
    public void resetKeyboard(boolean isKeepData) {
        // The box is cleared in both modes. Only true detaches the keyboard view, and keyboardType
        // is left as is, so a later showKeyboard with the same type just makes the keyboard
        // visible.
        if (null != pwdEditView) {
            pwdEditView.clear();
        }

        if (null != keyboardView) {
            ViewParent parent = keyboardView.getParent();
            if (null != parent && isKeepData) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
            keyboardView.reset();
        }

    }

    @Override
    protected void onExit() {
        // Exit handling is delegated entirely to the container.
        container.handleExit();
    }

    /**
     * 判断键盘是否正在显示
     *
     * @return 键盘可见时为true
     */
    public boolean isKeyboardShowing() {
        // False when no keyboard was ever created; only the visibility flag is checked, not
        // whether the view is attached.
        boolean flag = false;

        if (null != keyboardView) {
            if (View.VISIBLE == keyboardView.getVisibility()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (null != keyboardView) {
            // GONE keeps the keyboard attached and its type unchanged, so the next tap on the box
            // just makes it visible again.
            keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializer; keyboardView and pwdEditView are read only when a callback fires, after
     * showKeyboard has created the keyboard.
     */
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {

        // 输入完毕，进行下一步操作
        @Override
        public void onCompleted() {
            // The keyboard view itself is handed to the confirm action before the layout is
            // scrolled back and its padding cleared.
            confirmAct.getToken(keyboardView);
            Configuration config = DisplayUtils.getConfiguration(activity);
            // 还原UI布局
            resetLayout(config);

        }

        // 输入合法数据,回显到输入框中
        @Override
        public void onChanged(int curLength) {
            // 输入框中回显数据, 或输入密码的长度
            pwdEditView.setLength(curLength);

        }

        // 非法操作
        @Override
        public void onError(int curErrorCode) {
            // Codes 200, 300 and 400 each map to their own message, and every other code maps to
            // the generic one. For example, 300 shows the illegal_input_loopup text. The toast
            // uses the application context.
            StringKey stringKey;
            switch (curErrorCode) {
                case 200:
                    stringKey = ResUtils.StringKey.illegal_input_repeat;
                    break;
                case 300:
                    stringKey = ResUtils.StringKey.illegal_input_loopup;
                    break;
                case 400:
                    stringKey = ResUtils.StringKey.illegal_input_loopdown;
                    break;
                default:
                    stringKey = ResUtils.StringKey.illegal_input_other;
                    break;
            }

            ToastUtils.show(activity.getApplicationContext(), ResUtils.getString(stringKey));

        }

    };


    /**
     * 触发输入框点击
     */
    public void triggerPwdClick() {

        // isShown requires the box and all its ancestors to be visible. performClick runs the
        // listener set in the latest build, so it opens the keyboard type for the current
        // orientation.
        if (null != pwdEditView) {

            if (pwdEditView.isShown()) {
                pwdEditView.performClick();
            }

        }
    }

    /**
     * 页面隐藏时重置密码输入框和软键盘状态
     */
    @Override
    protected void onHide() {
        // false clears the box and resets the keyboard but leaves the keyboard view attached to
        // its parent.
        resetKeyboard(false);
    }

}
