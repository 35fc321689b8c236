/*
 * Builds the Q-coin payment screen and swaps its views. The top part is a header with the amount,
 * login name and balance; below it, stateLayout is filled according to which of the five STATE_
 * constants showState receives. show (through refreshLayout) must run before showState, because it
 * creates contentLayout and stateLayout, and payInfo must be non-null by then, because the header
 * reads it. In the mobile keyboard state, tapping the password box attaches a secure keyboard to
 * the host's root view group and scrolls the box above it; KeyboardListener stores the encrypted
 * input in securePwd and clicks the mobile pay button. Pay and password-setup actions all go to
 * PayActions.
 */
package com.zentero.qcoinpay.payview.qcoin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.listener.ClickAction;
import com.zentero.qcoinpay.action.PayActions;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.ResUtils;
import com.zentero.qcoinpay.image.ResourceLoader;
import com.zentero.qcoinpay.json.models.PayInfo;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.TipView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ScreenUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

/**
 * Q币支付界面布局类;
 *
 */
public class PayView
{
    /**
     * Tag passed to every Logger.debug call in this class.
     */
    private final String TAG = "ModuleQCion";
    // 0.初始状态，展示用户输入支付密码状态
    public static final int STATE_PWD_INPUT = 0;
    // 1.展示安全键盘,用户输入手机支付密码状态
    public static final int STATE_MOBILE_KEYBOARD = 1;
    // 2.展示设置支付密码状态
    public static final int STATE_SET_PAY_PWD = 2;
    // 3.设置手机支付密码状态
    public static final int STATE_SET_MOBILE_PWD = 3;
    // 4.超过最大尝试次数状态
    public static final int STATE_NO_MORE = 4;

    // 支持过程中布局变化的根布局
    private InterceptLayout rootLayout;
    // rootLayout中的内容布局
    private LinearLayout contentLayout;
    // contentLayout最后一个布局分state不同而变换
    private LinearLayout stateLayout;

    // 密码输入框
    private EditText payPwdEdit;

    // 支付按钮
    private TextView payButton;
    // 移动支付支付按钮
    private TextView mobilePayButton;

    /**
     * Last value given to showState; onConfigurationChanged replays it, and autoClickMobilePwdView
     * checks it before opening the keyboard.
     */
    public int state;
    // 在浮动布局上显示的tips
    private TipView tipView;

    /**
     * One cached container per state. payPwdLayout is reused but its children are rebuilt on every
     * STATE_PWD_INPUT call; the other four are built once and then only re-attached.
     */
    private LinearLayout payPwdLayout;
    private LinearLayout noMoreLayout;
    private LinearLayout setPwdLayout;
    private LinearLayout setMobilePwdLayout;
    private LinearLayout mobilePwdLayout;

    /**
     * Replaced with a new instance on every STATE_PWD_INPUT call, while mobileForgotLayout is
     * created only once with mobilePwdLayout.
     */
    private RelativeLayout forgotPwdLayout;
    private RelativeLayout mobileForgotLayout;

    /**
     * Context for every view created here, and the thread target for runOnUiThread in
     * showKeyboardDelayed.
     */
    private Activity activity;

    /**
     * Receives the pay and password-setup clicks, and supplies the root view group that the secure
     * keyboard is added to.
     */
    private PayActions payActions;
    // 资源管理类
    private ResourceLoader qcoinManager;
    // 间隙
    private int gap = 0;
    // 宽度
    private int contentWidth = 0;
    // pay info
    private PayInfo payInfo = null;
    // 安全加密串
    private String securePwd;

    // 键盘view
    private KeyboardView keyboardView;
    // 当前键盘type
    private int keyboardType = 0;
    /**
     * Single listener instance; it is registered only once, when showKeyboard first creates
     * keyboardView.
     */
    private KeyboardListener keyboardListener = new KeyboardListener();
    /**
     * Becomes true the first time showKeyboard builds a keyboard and is never cleared;
     * onConfigurationChanged reopens the keyboard only after that has happened.
     */
    private boolean keyboardInit = false;

    // mobile password box
    private MobileKeyBoardEditView mobilePwdView;
    // 可以滚动滚动布局
    private CustomScrollView scrollView;

    /**
     * Only prepares the root layout and measurements; no content exists until show is called.
     */
    public PayView(Activity mActivity, PayActions payActions)
    {
        this.activity = mActivity;
        this.payActions = payActions;

        qcoinManager = ResourceLoader.getInstance(mActivity);

        tipView = new TipView(this.activity);

        init();
    }

    private void init()
    {
        rootLayout = new InterceptLayout(activity);
        gap = DisplayUtils.dip2px(activity, 8);
        // Computed once from the shorter screen side, so the fixed widths of the state buttons
        // stay the same after rotation.
        contentWidth = getContentWidth();
    }

    public void show(PayInfo payinfo)
    {
        // Uses the activity's current configuration so the first layout matches the present
        // orientation.
        refreshLayout(payinfo, DisplayUtils.getConfiguration(activity));
    }

    /**
     * 刷新布局
     * 
     * @param payinfo
     * @param newconfig
     */
    public void refreshLayout(PayInfo payinfo, Configuration newconfig)
    {
        // The first call builds the view tree and stores payinfo; later calls only empty the
        // containers and keep the payInfo already stored (or set through setPayInfo), ignoring the
        // argument.
        if (contentLayout == null)
        {
            this.payInfo = payinfo;

            RelativeLayout.LayoutParams rootlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout relative = new RelativeLayout(activity);
            // This inner RelativeLayout holds the content and the floating tip, so the tip can be
            // drawn over the content at an absolute position.
            rootLayout.addView(relative, rootlp);

            // 用于放置content部分内容，无按钮
            contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams relatLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // 最上层布局
            relative.addView(contentLayout, relatLP);

            // 浮动提示的布局
            relative.addView(tipView);

            // 用于状态动态变成，L和P布局
            stateLayout = new LinearLayout(activity);
        }
        else
        {
            // Removing all children also detaches stateLayout from contentLayout, so it can be
            // added again below; without that, the addView further down would fail because
            // stateLayout would still have a parent.
            contentLayout.removeAllViews();
            // stateLayout is left empty here; showState must be called afterwards to refill it, as
            // onConfigurationChanged does.
            stateLayout.removeAllViews();
        }

        LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // In landscape the header and state area get 25dp side margins; in portrait they span the
        // full width.
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutLP.leftMargin = DisplayUtils.dip2px(activity, 25);
            layoutLP.rightMargin = DisplayUtils.dip2px(activity, 25);
        }
        else
        {
            layoutLP.leftMargin = 0;
            layoutLP.rightMargin = 0;
        }

        // 添加上部分 用户信息
        LinearLayout infoLayout = buildAmountLayout(newconfig);
        // Order matters: the header is added first, so it sits above the state area in the
        // vertical contentLayout.
        contentLayout.addView(infoLayout, layoutLP);

        // 添加 state layout
        contentLayout.addView(stateLayout, layoutLP);
    }

    /**
     * Stacks the amount row, a divider in portrait only, and the login and balance block. It then
     * finishes the header with a 2px bottom line in landscape, or a 15dp left inset and a white
     * bordered background in portrait. It reads payInfo.amount, so payInfo must already be set.
     */
    private LinearLayout buildAmountLayout(Configuration newConfig)
    {
        LinearLayout mUserInfoLayout = new LinearLayout(activity);
        mUserInfoLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout amountLayout = new LinearLayout(activity);
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView keyShowTV = new TextView(activity);
        keyShowTV.setTextColor(0xFF333333);
        keyShowTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        keyShowTV.setText(ResUtils.getString(ResUtils.StringKey.pay_amount));
        amountLayout.addView(keyShowTV);

        // 交易金额布局
        TextView amountShowTV = new TextView(activity);
        amountShowTV.setSingleLine();
        amountShowTV.setTextColor(0xFFFB6A00);
        amountShowTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        amountShowTV.setText(payInfo.amount);
        amountLayout.addView(amountShowTV);

        TextView amountUnitShowTV = new TextView(activity);
        amountUnitShowTV.setTextColor(0xFF666666);
        amountUnitShowTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        amountUnitShowTV.setText(ResUtils.getString(ResUtils.StringKey.tip_yuan));
        amountLayout.addView(amountUnitShowTV);

        LinearLayout.LayoutParams amountLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The amount row gets less top space in landscape (10dp) than in portrait (15dp), to save
        // height on the shorter screen.
        amountLayoutLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            amountLayoutLP.topMargin = DisplayUtils.dip2px(activity, 10);
        }
        else
        {
            amountLayoutLP.topMargin = DisplayUtils.dip2px(activity, 15);
        }
        mUserInfoLayout.addView(amountLayout, amountLayoutLP);

        // The 1px divider between the amount and the info block exists only in portrait; in
        // landscape, buildInfoLayout lays name and balance side by side instead.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 分割line
            ImageView mLineImageView = new ImageView(activity);
            mLineImageView.setBackgroundColor(0xFFDDDDDD);
            LinearLayout.LayoutParams imageLayoutLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            imageLayoutLP.topMargin = DisplayUtils.dip2px(activity, 15);
            imageLayoutLP.bottomMargin = DisplayUtils.dip2px(activity, 15);
            mUserInfoLayout.addView(mLineImageView, imageLayoutLP);
        }

        LinearLayout infoLayout = buildInfoLayout(newConfig);
        mUserInfoLayout.addView(infoLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape removes any padding left over and closes the header with a 2px line
            // instead of the portrait border background.
            mUserInfoLayout.setPadding(0, 0, 0, 0);
            ImageView mLineImageView = new ImageView(activity);
            mLineImageView.setBackgroundColor(0xFFCCCCCC);
            mUserInfoLayout.addView(mLineImageView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 2));
        }
        else
        {
            mUserInfoLayout.setPadding(DisplayUtils.dip2px(activity, 15), 0, 0, 0);
            mUserInfoLayout.setBackgroundDrawable(DrawableUtils.createBorderDrawable(0xFFFFFFFF,
                    0, 0xFFDDDDDD, 1));
        }

        return mUserInfoLayout;
    }

    /**
     * 显示当前状态
     * 
     * @param state
     */
    public void showState(int state)
    {
        // Stored before branching; a value that matches none of the branches is still stored, but
        // stateLayout keeps whatever it showed before.
        this.state = state;
        Logger.debug(TAG, "showTargetContent state is : " + state);
        // This branch rebuilds its children every time, unlike the others, so the input height and
        // the button margins follow the orientation current at the call.
        if (state == STATE_PWD_INPUT)
        {
            // 清空
            if (payPwdLayout == null)
            {
                payPwdLayout = new LinearLayout(activity);
                payPwdLayout.setOrientation(LinearLayout.VERTICAL);
            }
            else
            {
                payPwdLayout.removeAllViews();
            }

            // 密码输入框
            payPwdEdit = new EditText(activity);
            int padding = DisplayUtils.dip2px(activity, 15);
            payPwdEdit.setPadding(padding, 0, padding, 0);
            payPwdEdit.setBackgroundDrawable(DrawableUtils.createBorderDrawable(
                    0xFFFFFFFF,
                    0, 0xFFDDDDDD, 1));
            payPwdEdit.setSingleLine();
            payPwdEdit.setTextColor(0xFF666666);
            payPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            payPwdEdit.setHint(ResUtils.getString(ResUtils.StringKey.tip_paypwd));
            payPwdEdit.setHintTextColor(0xFF999999);
            payPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            int padding1;
            int padding2;
            // Read fresh here rather than passed in, so a call made after rotation uses the new
            // orientation.
            Configuration newConfig = DisplayUtils.getConfiguration(activity);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                padding1 = DisplayUtils.dip2px(activity, 45);
                padding2 = DisplayUtils.dip2px(activity, 15);
            }
            else
            {
                padding1 = DisplayUtils.dip2px(activity, 50);
                padding2 = DisplayUtils.dip2px(activity, 15);
            }
            // The input is 45dp high in landscape and 50dp in portrait, with 15dp above and below
            // in both.
            LinearLayout.LayoutParams payPwdEditLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, padding1);
            payPwdEditLp.setMargins(0, padding2, 0, padding2);
            payPwdLayout.addView(payPwdEdit, payPwdEditLp);

            // 忘记密码
            forgotPwdLayout = new RelativeLayout(activity);
            // forgotPwdLayout must be assigned before this call, because buildForgotPwdView clears
            // and fills that field.
            buildForgotPwdView(payInfo);
            LinearLayout.LayoutParams forgotPwdLayoutLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            payPwdLayout.addView(forgotPwdLayout, forgotPwdLayoutLP);

            // 支付按钮
            payButton = new TextView(activity);
            payButton.setOnClickListener(new ClickAction()
            {
                @Override
                public void onClickAction(View v)
                {
                    // The password is trimmed, so input of only spaces counts as empty and shows
                    // the tip instead of paying. The tip's y is the edit's top within payPwdLayout
                    // plus stateLayout's top; its x is stateLayout's left. A non-empty password is
                    // passed in plain form with the last flag false.
                    String pwd = payPwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd))
                    {
                        showTip(payPwdEdit.getTop() + stateLayout.getTop(),
                                stateLayout.getLeft(),
                                ResUtils.getString(ResUtils.StringKey.error_pwd_none));
                    }
                    else
                    {
                        payActions.clickBuy(payButton, "MOBILE_QCOIN",
                                null, pwd, null, false);
                    }
                }
            });
            payButton.setBackgroundDrawable(DrawableUtils.createStateDrawable(0xFFFB6A00,
                    0xFFCCCCCC, 0xFFE15F00, DisplayUtils.dip2px(activity, 3)));
            payButton.setGravity(Gravity.CENTER);
            payButton.setTextColor(0xFFFFFFFF);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            payButton.setText(ResUtils.getString(ResUtils.StringKey.paymode_btn_nor));

            LinearLayout.LayoutParams payButtonLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(activity, 45));
            payButtonLP.topMargin = DisplayUtils.dip2px(activity, 25);
            payButtonLP.bottomMargin = DisplayUtils.dip2px(activity, 25);
            // Side margins are added only in portrait; in landscape, the 25dp margins that
            // refreshLayout puts on the whole state area already inset the button.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                payButtonLP.leftMargin = DisplayUtils.dip2px(activity, 15);
                payButtonLP.rightMargin = DisplayUtils.dip2px(activity, 15);
            }
            payPwdLayout.addView(payButton, payButtonLP);

            // 显示
            stateLayout.removeAllViews();
            stateLayout.addView(payPwdLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        else if (state == STATE_MOBILE_KEYBOARD)
        {
            // Built only once, so the password view, the forgot link and the pay button survive
            // state changes and rotation, together with anything already typed.
            if (mobilePwdLayout == null)
            {
                mobilePwdLayout = new LinearLayout(activity);
                mobilePwdLayout.setOrientation(LinearLayout.VERTICAL);

                mobilePwdView = new MobileKeyBoardEditView(activity);
                mobilePwdView.setOnClickListener(new ClickAction()
                {
                    @Override
                    public void onClickAction(View view)
                    {
                        // A tap opens the keyboard with the type that DisplayUtils picks for the
                        // activity; showKeyboard rebuilds it only if that type differs from the
                        // last one.
                        showKeyboard(DisplayUtils.getKeyboardType(activity));
                    }
                });

                // Uses the fixed contentWidth rather than MATCH_PARENT, with gap (8dp) above the
                // box.
                LinearLayout.LayoutParams keyboardEditLayoutLP = new LinearLayout.LayoutParams(
                        contentWidth, DisplayUtils.dip2px(activity, 45));
                keyboardEditLayoutLP.setMargins(0, gap, 0, 0);

                mobilePwdLayout.addView(mobilePwdView, keyboardEditLayoutLP);

                mobileForgotLayout = new RelativeLayout(activity);
                buildMobileForgotView(payInfo);
                mobilePwdLayout.addView(mobileForgotLayout,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                mobilePayButton = new TextView(activity);
                mobilePayButton.setOnClickListener(new ClickAction()
                {
                    @Override
                    public void onClickAction(View v)
                    {
                        // securePwd is filled only by KeyboardListener.onCompleted and is set to
                        // "" by reset. While it is empty, the click only shows a check-failed
                        // toast; otherwise the encrypted string goes to clickBuy with the last
                        // flag true, unlike the plain-password path.
                        if (TextUtils.isEmpty(securePwd))
                        {
                            ToastUtils.showToast(activity, ResUtils.getString(ResUtils.StringKey.mp_check_fail));
                        }
                        else if (TextUtils.isEmpty(securePwd))
                        {
                            ToastUtils.showToast(activity, ResUtils.getString(ResUtils.StringKey.mp_check_fail));
                        }
                        else
                        {
                            payActions.clickBuy(mobilePayButton,
                                    "MOBILE_QCOIN", null, securePwd, null,
                                    true);
                        }
                    }
                });
                // The background comes from ResourceLoader's state resources rather than from
                // DrawableUtils, as payButton's does.
                qcoinManager.setStateBackground(mobilePayButton, -1073741814,
                        -1073741813, -1073741814);
                mobilePayButton.setGravity(Gravity.CENTER);
                mobilePayButton.setTextColor(Color.WHITE);
                mobilePayButton.setTextSize(16);
                mobilePayButton.setText(ResUtils.getString(ResUtils.StringKey.paymode_btn_nor));

                LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
                        contentWidth, DisplayUtils.dip2px(activity, 45));
                btnLP.topMargin = gap;
                mobilePwdLayout.addView(mobilePayButton, btnLP);
            }

            stateLayout.removeAllViews();
            stateLayout.addView(mobilePwdLayout);

            // Opens the keyboard about 200 ms later through autoClickMobilePwdView, which does
            // nothing if the view is not shown by then or the state has changed.
            showKeyboardDelayed(200);
        }
        else if (state == STATE_NO_MORE)
        {
            if (noMoreLayout == null)
            {
                noMoreLayout = new LinearLayout(activity);
                noMoreLayout.setOrientation(LinearLayout.VERTICAL);

                TextView keyShowTV = new TextView(activity);
                keyShowTV.setTextSize(16);
                keyShowTV.setTextColor(0xFFD90000);
                keyShowTV.setText(ResUtils.getString(ResUtils.StringKey.tip_nomore));
                noMoreLayout.addView(keyShowTV);

                TextView contentShowTV = new TextView(activity);
                contentShowTV.setTextSize(12);
                contentShowTV.setTextColor(0xFF888888);
                // Html.fromHtml renders the font tag, so the middle part of the message is drawn
                // in a darker colour than the two resource strings around it.
                contentShowTV.setText(Html.fromHtml(ResUtils.getString(ResUtils.StringKey.tip_nomore2)
                        + "<font color='#333333'>"
                        + "pay.360.cn"
                        + "</font>"
                        + ResUtils.getString(ResUtils.StringKey.tip_nomore3)));
                LinearLayout.LayoutParams contentShowTVLP = new LinearLayout.LayoutParams(
                        contentWidth, DisplayUtils.dip2px(activity, 45));
                contentShowTVLP.topMargin = gap;
                noMoreLayout.addView(contentShowTV, contentShowTVLP);
            }
            // 显示
            stateLayout.removeAllViews();
            stateLayout.addView(noMoreLayout);
        }
        else if (state == STATE_SET_PAY_PWD)
        {// 设置支付密码
            if (setPwdLayout == null)
            {
                setPwdLayout = new LinearLayout(activity);
                setPwdLayout.setOrientation(LinearLayout.VERTICAL);

                final TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new ClickAction()
                {
                    @Override
                    public void onClickAction(View v)
                    {
                        // Disabling before opening the window stops repeated taps from opening it
                        // more than once; the button itself is handed to showNewWindow.
                        setPwdButton.setEnabled(false);
                        payActions.showNewWindow(
                                "MOBILE_QCOIN",
                                payInfo.loginName,
                                setPwdButton);
                    }
                });
                qcoinManager.setStateBackground(setPwdButton, -1073741814,
                        -1073741813, -1073741814);
                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(0xFFFFFFFF);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(ResUtils.getString(ResUtils.StringKey.tip_setpaypwd));
                LinearLayout.LayoutParams setPwdButtonLP = new LinearLayout.LayoutParams(
                        contentWidth, DisplayUtils.dip2px(activity, 45));
                setPwdButtonLP.topMargin = gap;
                setPwdLayout.addView(setPwdButton, setPwdButtonLP);

                TextView tipButton = new TextView(activity);
                tipButton.setTextSize(12);
                tipButton.setTextColor(0xFF888888);
                tipButton.setText(ResUtils.getString(ResUtils.StringKey.tip_nopaypwd));
                setPwdLayout.addView(tipButton);

            }

            stateLayout.removeAllViews();
            stateLayout.addView(setPwdLayout);
        }
        else if (state == STATE_SET_MOBILE_PWD)
        {// 设置手机支付密码
            if (setMobilePwdLayout == null)
            {
                setMobilePwdLayout = new LinearLayout(activity);
                setMobilePwdLayout.setOrientation(LinearLayout.VERTICAL);

                TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new ClickAction()
                {
                    @Override
                    public void onClickAction(View v)
                    {
                        // Uses the mobile user id, token and sign from payInfo with the last flag
                        // false; the forgot link in the mobile keyboard state makes the same call
                        // with true.
                        payActions.clickSetMobilePwd(payInfo.mobileUserId, payInfo.mobileToken,
                                payInfo.mobileSign, false);
                    }
                });
                qcoinManager.setStateBackground(setPwdButton, -1073741814,
                        -1073741813, -1073741814);
                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(0xFFFFFFFF);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(ResUtils.getString(ResUtils.StringKey.tip_setmobilepwd));
                LinearLayout.LayoutParams setPwdButtonLP = new LinearLayout.LayoutParams(
                        contentWidth, DisplayUtils.dip2px(activity, 45));
                setPwdButtonLP.topMargin = gap;
                setMobilePwdLayout.addView(setPwdButton, setPwdButtonLP);

                TextView tipButton = new TextView(activity);
                tipButton.setTextSize(12);
                tipButton.setTextColor(0xFF888888);
                tipButton.setText(ResUtils.getString(ResUtils.StringKey.tip_nomobilepwd));
                setMobilePwdLayout.addView(tipButton);

            }

            // Same detach-then-add order as the other states, so the cached layout can be attached
            // again.
            stateLayout.removeAllViews();
            stateLayout.addView(setMobilePwdLayout);
        }

    }

    /**
     * Creates keyboardView once and rebuilds its keyboard only when the type changes. For example,
     * the first call with type 1 sees keyboardType 0 and builds it; a second call with 1 only
     * makes it visible; a later call with 2 rebuilds it. keyboardType starts at 0 so that the
     * first call with a nonzero type always builds.
     */
    private void showKeyboard(final int type)
    {
        if (keyboardView == null)
        {
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }

        if (keyboardType != type)
        {
            keyboardInit = true;
            keyboardType = type;

            // Detaches the keyboard from its old parent so addKeyboardToRoot can add it again, and
            // drops any half-typed password and the stored securePwd.
            reset(true);

            // Scrolls back to the top before measuring, so updatePosition compares unscrolled
            // screen positions.
            clearPosition();

            KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, type);
            Keyboard keyboard = new Keyboard(activity, info);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setVisibility(View.VISIBLE);

            // 显示键盘
            int keyBoardTop = activity.getResources().getDisplayMetrics().heightPixels
                    - addKeyboardToRoot(DisplayUtils.dip2px(activity, 230));

            Logger.debug(TAG, "real_top_position is : " + keyBoardTop);

            // Scrolls only if the password box would end up below that line.
            updatePosition(keyBoardTop);
        }
        else
        {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resizes the host root to the full display width and to the display height minus the status
     * bar, rebuilds the header and replays the current state. It reopens the keyboard only if one
     * was built before and the state is STATE_MOBILE_KEYBOARD, using type 1 for portrait and 2 for
     * landscape; any other orientation leaves the keyboard as it is.
     */
    public void onConfigurationChanged(Configuration newconfig)
    {
        ViewGroup contentView = payActions.getRootViewGroup();
        // 根布局增高
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        contentView.getLayoutParams().width = dm.widthPixels;
        contentView.getLayoutParams().height = dm.heightPixels
                - DisplayUtils.getStatusBarHeight(activity);

        refreshLayout(payInfo, newconfig);
        // Needed after refreshLayout because refreshLayout leaves stateLayout empty.
        showState(state);

        if (!keyboardInit || state != STATE_MOBILE_KEYBOARD)
        {
            return;
        }

        if (newconfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            showKeyboard(1);
        }
        else if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            showKeyboard(2);
        }
    }

    /**
     * Only swaps the field. The header rereads it on the next refreshLayout; views and listeners
     * built earlier keep what they were given.
     */
    public void setPayInfo(PayInfo payInfo)
    {
        this.payInfo = payInfo;
    }

    /**
     * Fills forgotPwdLayout with a right-aligned link. A tap disables the link, then opens the
     * reset window with the login, mobile, email and token when resetMobile is empty; otherwise it
     * opens mobile password setup with flag false. That setup call reads the payInfo field, not
     * the captured info.
     */
    private void buildForgotPwdView(final PayInfo info)
    {
        forgotPwdLayout.removeAllViews();
        final TextView forgotView = new TextView(activity);
        forgotView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        forgotView.setTextColor(0xFF0C67FF);
        forgotView.setText(ResUtils.getString(ResUtils.StringKey.tip_findpassword));
        forgotView.setOnClickListener(new ClickAction()
        {
            @Override
            public void onClickAction(View v)
            {
                forgotView.setEnabled(false);
                if (TextUtils.isEmpty(info.resetMobile))
                {
                    payActions.showNewWindow("MOBILE_QCOIN_RESET",
                            info.loginName, info.resetMobile, info.resetEmail, info.resetToken, forgotView);
                }
                else
                {
                    payActions.clickSetMobilePwd(payInfo.mobileUserId, payInfo.mobileToken,
                            payInfo.mobileSign, false);
                }
            }
        });

        RelativeLayout.LayoutParams forgotViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgotViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        forgotPwdLayout.addView(forgotView, forgotViewLP);

        // INVISIBLE rather than GONE keeps the row's height, so the pay button below stays in the
        // same place whether or not the link shows.
        if (TextUtils.isEmpty(info.resetMobile) && TextUtils.isEmpty(info.resetEmail))
        {
            forgotView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Right-aligned link that opens mobile password setup with the last flag true. It is made
     * invisible, while keeping its space, when any of the mobile user id, token or sign is empty.
     */
    private void buildMobileForgotView(final PayInfo pay)
    {
        mobileForgotLayout.removeAllViews();
        TextView forgot = new TextView(activity);
        forgot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        forgot.setTextColor(0xFF0C67FF);
        forgot.setText(ResUtils.getString(ResUtils.StringKey.tip_findpassword));
        forgot.setOnClickListener(new ClickAction()
        {
            @Override
            public void onClickAction(View v)
            {
                payActions.clickSetMobilePwd(payInfo.mobileUserId, payInfo.mobileToken, payInfo.mobileSign,
                        true);
            }
        });
        RelativeLayout.LayoutParams forgotLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgotLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        mobileForgotLayout.addView(forgot, forgotLp);
        if (TextUtils.isEmpty(pay.mobileUserId) || TextUtils.isEmpty(pay.mobileToken)
                || TextUtils.isEmpty(pay.mobileSign))
        {
            forgot.setVisibility(View.INVISIBLE);
        }
    }

    public RelativeLayout getRootLayout()
    {
        return rootLayout;
    }

    /**
     * Every touch that passes down through the root first hides the floating tip. The default
     * intercept result is returned, so children still receive their events.
     */
    public class InterceptLayout extends RelativeLayout
    {

        public InterceptLayout(Context context)
        {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            hideTip();

            boolean flag = super.onInterceptTouchEvent(ev);

            Logger.debug(TAG, "onInterceptTouchEvent = " + flag);
            return flag;
        }
    }

    public void setScrollView(CustomScrollView scroll)
    {
        this.scrollView = scroll;
    }

    /**
     * Returns the shorter screen side minus 54dp, so it does not depend on orientation. For
     * example, with a 1080x1920 screen, if 54dp comes to 162px, the result is 1080 - 162 = 918.
     */
    private int getContentWidth()
    {
        int portraitMargin = DisplayUtils.dip2px(activity, 54);
        int contentWidth = ScreenUtils.getScreenWidth(activity) > ScreenUtils
                .getScreenHeight(activity) ? ScreenUtils.getScreenHeight(activity)
                : ScreenUtils.getScreenWidth(activity);
        return contentWidth - portraitMargin;
    }

    /**
     * Builds a login-name row and a Q-coin balance row. In landscape they sit side by side, with
     * 50dp before the balance; in portrait they are stacked, with 15dp between them. Both layouts
     * put 15dp under the balance row. The balance is String.valueOf(qcoinBalance) followed by the
     * tip_ge string, so payInfo must be non-null.
     */
    public LinearLayout buildInfoLayout(Configuration newConfig)
    {
        LinearLayout infoLayout = new LinearLayout(activity);
        LinearLayout name = new LinearLayout(activity);
        name.setOrientation(LinearLayout.HORIZONTAL);

        TextView keyShowTV = new TextView(activity);
        keyShowTV.setTextColor(0xFF333333);
        keyShowTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        keyShowTV.setText(ResUtils.getString(ResUtils.StringKey.tip_logname));
        name.addView(keyShowTV);

        TextView nameValueTV = new TextView(activity);
        nameValueTV.setTextColor(0xFF666666);
        nameValueTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameValueTV.setText(payInfo.loginName);
        name.addView(nameValueTV);

        LinearLayout amountLayout = new LinearLayout(activity);
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView amountKeyTV = new TextView(activity);
        amountKeyTV.setTextColor(0xFF333333);
        amountKeyTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        amountKeyTV.setText(ResUtils.getString(ResUtils.StringKey.tip_qcoin_amount));
        amountLayout.addView(amountKeyTV);

        TextView amountvalueTV = new TextView(activity);
        amountvalueTV.setTextColor(0xFF666666);
        amountvalueTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        amountvalueTV.setText(String.valueOf(payInfo.qcoinBalance) + ResUtils.getString(ResUtils.StringKey.tip_ge));
        amountLayout.addView(amountvalueTV);

        LinearLayout.LayoutParams infoLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            infoLayout.setOrientation(LinearLayout.HORIZONTAL);
            infoLayoutLP.leftMargin = DisplayUtils.dip2px(activity, 50);
        }
        else
        {
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayoutLP.topMargin = DisplayUtils.dip2px(activity, 15);
        }
        infoLayoutLP.bottomMargin = DisplayUtils.dip2px(activity, 15);
        infoLayout.addView(name);
        infoLayout.addView(amountLayout, infoLayoutLP);

        return infoLayout;
    }

    /**
     * bringToFront moves the tip above the content inside the shared RelativeLayout, so it is
     * drawn on top.
     */
    public void showTip(int top, int left, String msg)
    {
        tipView.setTip(top, left, msg);
        tipView.setVisibility(View.VISIBLE);
        tipView.bringToFront();
    }

    public void hideTip()
    {
        // INVISIBLE keeps the tip in the layout, so the next showTip only has to reposition and
        // reveal it.
        tipView.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新位置
     * 
     * @param keyboardTop
     */
    private void updatePosition(int keyboardTop)
    {
        // 计算是否已经显示出来
        int[] location = new int[2];
        // Takes the password view's top on screen plus 10dp and compares it with the keyboard's
        // top. For example, a top of 1400px plus 30px gives 1430; against a keyboard top of 1320,
        // the screen scrolls up by 110.
        mobilePwdView.getLocationOnScreen(location);
        int mPwdViewTop = location[1] + DisplayUtils.dip2px(activity, 10);
        Logger.debug(TAG, "mMobilePwdView Bottom : " + mPwdViewTop);

        if (mPwdViewTop <= keyboardTop)
        {
            // 不需要定位
            Logger.debug(TAG, "updatePosition bottom <= keyboardtop");
        }
        else
        {
            // 需要定位，向上滚动
            int up = mPwdViewTop - keyboardTop;
            updateSelfParam(up);
        }
    }

    /**
     * 更新本身尺寸
     * 
     * @param up
     */
    private void updateSelfParam(int up)
    {
        Logger.debug(TAG, "updateSelfParam up is : " + up);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int paddingBottom = (dm.heightPixels - DisplayUtils.getStatusBarHeight(activity));

        mobilePwdLayout.setPadding(0, 0, 0, paddingBottom);

        LinearLayout.LayoutParams containerLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutLP.gravity = Gravity.CENTER_HORIZONTAL;

        // Removing and adding again applies the new centred wrap-content parameters in place of
        // the ones used when the state was shown.
        stateLayout.removeView(mobilePwdLayout);
        stateLayout.addView(mobilePwdLayout, containerLayoutLP);

        // 定位
        DisplayUtils.smoothScrollTo(activity, scrollView, up, 500);
    }

    /**
     * Adds the keyboard at the bottom of the host's root group with FrameLayout parameters and
     * returns the height reported by the keyboard model. The keyboard must have no parent at this
     * point, which reset(true) in showKeyboard ensures.
     */
    private int addKeyboardToRoot(int keyboardHeight)
    {
        FrameLayout.LayoutParams keyboardViewLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        keyboardViewLP.gravity = Gravity.BOTTOM;

        payActions.getRootViewGroup().addView(keyboardView, keyboardViewLP);

        return keyboardView.getKeyboard().getHeight();
    }

    /**
     * Scrolls back to the top over 500 ms, then removes the extra bottom padding 500 ms later, so
     * the content does not shrink while the scroll is still running. The Handler is tied to the
     * calling thread's Looper, so this must run on the UI thread, and mobilePwdLayout must exist
     * when the delayed task runs.
     */
    public void clearPosition()
    {
        Logger.debug(TAG, "enter clear position.");
        // 定位
        DisplayUtils.smoothScrollTo(activity, scrollView, 0, 500);

        Handler handler = new Handler();
        // 500毫秒后恢复尺寸
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mobilePwdLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    /**
     * Bridges keyboard events to this view: completion submits the payment, each change updates
     * the shown length, and errors become toasts.
     */
    private class KeyboardListener implements KeyboardView.OnKeyboardLegalActionListener
    {
        @Override
        public void onCompleted()
        {
            // The encrypted string is stored before the click, so the pay button's empty check
            // sees it; the click then goes through the same path as a manual tap.
            securePwd = keyboardView.getSec();
            mobilePayButton.performClick();

            clearPosition();
        }

        @Override
        public void onChanged(int length)
        {
            // Keeps the number of masked characters in the password box in step with the
            // keyboard's input length.
            mobilePwdView.setLength(length);
        }

        @Override
        public void onError(int errno)
        {
            ResUtils.StringKey key;
            // Codes 200, 300 and 400 map to illegal_input_repeat, illegal_input_loopup and
            // illegal_input_loopdown; any other code gets illegal_input_other.
            switch (errno)
            {
                case 200:
                    key = ResUtils.StringKey.illegal_input_repeat;
                    break;
                case 300:
                    key = ResUtils.StringKey.illegal_input_loopup;
                    break;
                case 400:
                    key = ResUtils.StringKey.illegal_input_loopdown;
                    break;
                default:
                    key = ResUtils.StringKey.illegal_input_other;
            }

            // Uses the application context for the toast rather than the activity.
            ToastUtils.showToast(activity.getApplicationContext(), ResUtils.getString(key));
        }
    }

    /***
     * 重置对象状态
     * 
     * @param removeFromParent
     *            true移除keyboard,false不移除keyboard
     */
    public void reset(boolean removeFromParent) {
        // Clears the typed characters, detaches the keyboard only when removeFromParent is true,
        // resets the keyboard's own input and empties securePwd, so the mobile pay button refuses
        // to pay until the next completion. It is safe to call before either view exists, thanks
        // to the null checks.
        if (mobilePwdView != null)
        {
            mobilePwdView.clear();
        }
    	if (keyboardView != null)
        {
            ViewParent parent = keyboardView.getParent();
            if (parent != null && removeFromParent)
            {
                ((ViewGroup) parent).removeView(keyboardView);
            }

            keyboardView.reset();
        }

        securePwd = "";
    }

    private void autoClickMobilePwdView()
    {
        if (mobilePwdView == null)
        {
            return;
        }
        // 是否显示
        if (mobilePwdView.isShown() && state == STATE_MOBILE_KEYBOARD)
        {
            // A simulated click runs the box's own listener, which calls showKeyboard.
            mobilePwdView.performClick();
        }
    }

    public void showKeyboardDelayed(final int delayMillis)
    {
        // Sleeps on a background thread so the UI thread is not blocked, then posts the click back
        // to the UI thread, since views may only be touched there. If the sleep is interrupted,
        // the stack trace is printed and the click is still posted.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(delayMillis);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 自动出现
                        autoClickMobilePwdView();
                    }
                });

            }
        });

        thread.start();
    }

    public boolean isKeyboardVisible()
    {
        // True only while the view exists and is VISIBLE; whether it is attached to a window is
        // not checked.
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE; 
    }
    
    public void hideKeyboard() 
    {
        if (keyboardView != null) 
        {
            // GONE hides the keyboard without detaching it; a later showKeyboard with the same
            // type only makes it visible again.
            keyboardView.setVisibility(View.GONE);
        }
    }	
}
