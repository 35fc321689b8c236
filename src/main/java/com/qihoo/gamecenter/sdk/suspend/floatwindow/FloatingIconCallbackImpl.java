/*
 * Reacts to floating-icon events and menu-item clicks by sending analytics events and opening the
 * page that matches the clicked item's type. handleIconEvent reads the float item list from the
 * FloatWindowManager singleton and reports which items were seen. Lists longer than five are split
 * between the first display and a later show-more event. onMenuItemClick stores the clicked entity
 * in menuItem, which the open helpers then read, so it must be set before any of them runs. Wallet
 * and activity pages need a stored login; when there is none, a login flow starts and the page
 * opens from its callback only if login then succeeded.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.stats.ModuleKeys;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;
import com.qihoo.gamecenter.sdk.suspend.util.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.data.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.data.SuspendServiceManager;
import com.qihoo.gamecenter.sdk.suspend.launcher.SuspendLauncher;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatingIconInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloattingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.personal2.CurrgameConfigEntity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingIconCallbackImpl implements FloattingIconCallback {
    private final Context context;
    /**
     * Entity of the last clicked menu item. onMenuItemClick sets it, and the open helpers read it
     * later, including the login callbacks that run after the click has returned.
     */
    private CurrgameConfigEntity menuItem;

    public FloatingIconCallbackImpl(Context context) {
        this.context = context;
    }

    @Override
    public void handleIconEvent(int eventType) {
        // Start index for the show-more batch in event 4. It matches the cap of 4 applied in event
        // 1, so the two batches neither overlap nor leave a gap.
        int showAtMostLimitCount = 4;
        // Event 1 reports the items that are visible at first.
        if (1 == eventType) {
            List<CurrgameConfigEntity> mList = FloatWindowManager.getInstance().getFloatItems();
            CommonLog.debug("GameUnionFloatingIconCallbackImpl", "mList is null : ", (mList == null));
            if (mList != null && mList.size() > 0) {
                int mListSize = mList.size();
                // Lists of up to five items are reported whole. Longer ones are cut to the first
                // four: with seven items, indices 0 to 3 are reported here and 4 to 6 on event 4.
                if (mListSize > 5) { // 返回数据大于5项时只上报前4项，其余在点击显示更多后上报
                    mListSize = 4;
                }
                for (int i = 0; i < mListSize; i++) {
                    CurrgameConfigEntity bean = mList.get(i);
                    EventReporter.report("360FloatSdk_show_after_click" + "_" + bean.getType(), bean.getId(), this.context);
                }
            }
        } else if (4 == eventType) {
            // Event 4 reports the remaining items after show-more. It does nothing for lists of
            // five or fewer, because event 1 already reported all of them.
            List<CurrgameConfigEntity> mList = FloatWindowManager.getInstance().getFloatItems();
            if ((mList == null) || (mList.size() <= 0)) {
                return;
            }
            int mListSize = mList.size();
            if (mListSize <= 5) {
                return;
            }
            for (int i = showAtMostLimitCount; i < mListSize; i++) {
                CurrgameConfigEntity bean = mList.get(i);
                EventReporter.report("360FloatSdk_show_after_click" + "_" + bean.getType(), bean.getId(), this.context);
            }
        } else if (5 == eventType) {
            // Event 5 reports that the menu was shown, with the icon URL or an empty string when
            // no icon info is loaded. It then sends a click total, and for each item a per-type
            // show event and a show total.
            FloatingIconInfo iconInfo = FloatWindowManager.getInstance().getFloatingIconInfo();
            String iconurl = "";
            if (iconInfo != null) {
                iconurl = iconInfo.iconUrl;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("iconurl", iconurl);
            ErrorReporter.reportEvent(this.context, "360sdk_support_base_floaticon_menu_show", params);
            ErrorReporter.reportEvent(this.context, ModuleKeys.FLOAT_ICON_MENU, params);
            HashMap<String, String> paramsForClickTotal = new HashMap<String, String>();
            paramsForClickTotal.put("from", "base_icon");
            ErrorReporter.reportEvent(this.context, "360sdk_support_floaticon_click_total", paramsForClickTotal);

            List<CurrgameConfigEntity> mList = FloatWindowManager.getInstance().getFloatItems();
            if (mList != null && mList.size() > 0) {
                int mListSize = mList.size();
                CommonLog.debug("GameUnionFloatingIconCallbackImpl", "mList size : " + mListSize);
                for (int i = 0; i < mListSize; i++) {
                    CurrgameConfigEntity bean = mList.get(i);
                    String curiconurl = "";
                    String url = "";
                    if (bean != null) {
                         curiconurl = bean.getIconUrl();
                        url = bean.getUrl();
                    }

                    HashMap<String, String> params1 = new HashMap<String, String>();
                    params1.put("iconurl", curiconurl);
                    params1.put("url", url);
                    // The event name carries the item type as a suffix, so each type is counted
                    // separately. The total event is also sent once for each item.
                    ErrorReporter.reportEvent(this.context, "360sdk_support_base_floaticon_show_menu_item_" + bean.getType(), params1);
                    ErrorReporter.reportEvent(this.context, "360sdk_support_base_floaticon_show_menu_item_total", params1);
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(MenuData menuData) {
        // Clicks without a context or without menu data are ignored silently.
        if ((this.context == null) || (menuData == null)) {
            return;
        }
        if ((menuData.param == null) || !(menuData.param instanceof CurrgameConfigEntity)) {
            DebugLog.log("GameUnionFloatingIconCallbackImpl", "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
        } else {
            menuItem = ((CurrgameConfigEntity) menuData.param);
            boolean isNetOk = CryptoUtils.isNetworkAvailable(this.context);
            // The settings item is neither reported nor opened here.
            if ("float_setting".equals(menuItem.getType())) {
            } else if ((!isNetOk) && (!"alarm_clock".endsWith(menuItem.getType()))) {
                ToastUtil.showToastAtGravity(this.context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
            } else {
                String iconurl = "";
                String url = "";
                if (menuItem != null) {
                     iconurl = menuItem.getIconUrl();
                    url = menuItem.getUrl();
                }

                // The click is reported per type and as a total before the page opens, so it is
                // counted even if opening later fails.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("iconurl", iconurl);
                params.put("url", url);
                ErrorReporter.reportEvent(this.context, "360sdk_support_base_floaticon_click_menu_item_" + menuItem.getType(), params);
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("from", menuItem.getType());
                params1.put("iconurl", iconurl);
                ErrorReporter.reportEvent(this.context, "360sdk_support_base_floaticon_click_menu_item_total", params1);

                // Dispatch on type. Live and activity compare ignoring case, and the other types
                // must match exactly. Any unmatched type opens a plugin activity described by the
                // entity's fields.
                if ("float_personal".equals(menuItem.getType())) {
                    try {
                        SuspendLauncher.launchPersonal(this.context,this.menuItem.getId(),false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if ("float_live".compareToIgnoreCase(menuItem.getType()) == 0) {
                    openWukongRoom();
                } else if ("float_wallet".equals(menuItem.getType())) {
                    openWalletPage();
                } else if ("float_board".equals(menuItem.getType())) {
                    CompetitionBulletinManager.getInstance().show(this.context, "fuchuang");
                } else if ("float_activity".compareToIgnoreCase(menuItem.getType()) == 0) {  // 活动
                    openActivityPage();
                    // Recorded as a login entrance whether or not openActivityPage actually
                    // started a login flow.
                    HashMap<String, String> loginparams = new HashMap<String, String>();
                    loginparams.put("ent_source", "浮窗调用登录-活动");
                    ErrorReporter.reportEvent(this.context, "360sdk_login_entrance", loginparams);
                } else {
                    openPluginPage();
                }
                // Sent after dispatch for every item that passed the network check.
                EventReporter.report("360FloatSdk_click" + "_" + menuItem.getType(), menuItem.getId(), this.context);
            }
        }
    }

    /**
     * Opens the wallet home page, going through a login flow first when no login is stored.
     */
    void openWalletPage() {
        if (!isLoggedIn()) { // 没有成功调用登录，禁止打开对应窗口
            // The intent carries function code 257, the landscape flag and the in-SDK flag to
            // CryptoUtils.startWithCallback.
            Intent it = new Intent();
            it.putExtra("function_code", 257);
            // The value 2 is Configuration.ORIENTATION_LANDSCAPE.
            boolean landscape = (this.context.getResources().getConfiguration().orientation == 2);
            it.putExtra("screen_orientation", landscape);
            it.putExtra("is_in_sdk_call", true);
            CryptoUtils.startWithCallback(this.context, it, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    try {
                        // Login state is checked again because the flow can finish without logging
                        // in. Errors while opening are printed and swallowed.
                        if (isLoggedIn()) {
                            openWalletHomepage();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            openWalletHomepage(); // 打开普通页
        }
    }

    /**
     * Uses the same login gate as openWalletPage, but on success it opens the plugin page for
     * menuItem.
     */
    void openActivityPage() {
        if (!isLoggedIn()) { // 没有成功调用登录，禁止打开对应窗口
            Intent it = new Intent();
            it.putExtra("function_code", 257);
            boolean landscape = (this.context.getResources().getConfiguration().orientation == 2);
            it.putExtra("screen_orientation", landscape);
            it.putExtra("is_in_sdk_call", true);
            CryptoUtils.startWithCallback(this.context, it, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    try {
                        if (isLoggedIn()) {
                            openPluginPage();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            openPluginPage(); // 打开普通页
        }
    }

    /**
     * Builds a JSON object with the orientation and the item's params, parsed as a nested object,
     * or an empty string when the params are empty.
     */
    void openPluginPage(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            boolean landscape = (this.context.getResources().getConfiguration().orientation == 2);
            jsonObject.put("screen_orientation", landscape);
            jsonObject.put("params", TextUtils.isEmpty(menuItem.getParams()) ? "" : new JSONObject(menuItem.getParams()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + jsonObject.toString() + "]");

        try {
            // The item id goes in the first argument, which startTargetActivity sends as the
            // pkg_name extra. The package and activity names form the target component.
            startTargetActivity(menuItem.getId(), menuItem.getPackageName(), menuItem.getActivityName(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently unless the id, the package name and the activity name are all non-empty.
     */
    public void startTargetActivity(String packgename, String packageName, String activityName, String paramJson) {
        if (TextUtils.isEmpty(packgename))
            return;
        if (TextUtils.isEmpty(packageName))
            return;
        if (TextUtils.isEmpty(activityName))
            return;
        DebugLog.log("GameUnionFloatingIconCallbackImpl", "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
        // The uid from SuspendServiceManager travels as pkg_qt alongside the params JSON.
        String uid = SuspendServiceManager.getInstance(this.context).getUid();
        Intent intent = new Intent();
        // Android requires NEW_TASK when startActivity is called from a non-Activity context,
        // which this Context may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", paramJson);

        intent.putExtra("pkg_name", packgename);
        intent.putExtra("pkg_qt", uid);
        intent.setComponent(new ComponentName(packageName, activityName));

        this.context.startActivity(intent);
    }

    /**
     * Counts as logged in only when the cookie, the stored uid and the account name are all
     * non-empty. Any one missing means logged out.
     */
    protected boolean isLoggedIn() {
        String cookieString = LoginCookieUtils.getCookieString();
        String uid = LoginCookieUtils.getStoredUid();
        String userName = LoginCookieUtils.getAccountName();
        if (!TextUtils.isEmpty(cookieString) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(userName)) {
            return true;
        }
        return false;
    }
    /**
     * Reports the live homepage as shown, using the item URL as the room id. It then launches by
     * item id and marks the feature enabled.
     */
    protected void openWukongRoom() {
        if (context == null) {
            return;
        }

        // Relies on menuItem being set; it is only called from onMenuItemClick after the
        // assignment.
        String roomId = menuItem.getUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "GameUnionFloatingIconCallbackImpl");
        params.put("roomid", roomId);
        ErrorReporter.reportEvent(this.context, "360sdk_wukong_homepage_show", params);

        DebugLog.log("GameUnionFloatingIconCallbackImpl", "[openWukong] roomId=" + roomId);
        SuspendLauncher.launchWukong(this.context, menuItem.getId(), false);
        SuspendLauncher.setWukongEnabled(this.context, true);
    }

    /**
     * Opens ContainerActivity in the host app's package, with function code 1030 and empty url,
     * app name and sms fields nested under params.
     */
    protected void openWalletHomepage() {
        if (this.context == null) {
            DebugLog.log("GameUnionFloatingIconCallbackImpl", "ivalided context. ");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "GameUnionFloatingIconCallbackImpl");
        params.put("wallet", "wallet");
        // Reuses the live homepage event name; the wallet parameter tells the two events apart.
        ErrorReporter.reportEvent(this.context, "360sdk_wukong_homepage_show", params);

        try {
            JSONObject sms = null;
            JSONObject jsonObject = null;
            try {
                sms = new JSONObject();
                sms.put("function_code", 1030);
                sms.put("url", "");
                sms.put("app_name", "");
                sms.put("sms", "");

                jsonObject = new JSONObject();
                boolean landscape = (this.context.getResources().getConfiguration().orientation == 2);
                jsonObject.put("screen_orientation", landscape);
                jsonObject.put("params", sms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DebugLog.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + jsonObject.toString() + "]");
            DebugLog.log("GameUnionFloatingIconCallbackImpl", " paramJson:[" + jsonObject.toString() + "]");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", jsonObject.toString());

            String packageName = this.context.getPackageName();
            intent.setComponent(new ComponentName(packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));

            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
