/*
 * Keeps one process-wide Weibo SsoHandler behind a singleton. obtain and getOrCreate create the
 * instance on first use through recreate, which releases any earlier instance. sendLogin
 * re-initialises the handler if release cleared it and then starts authorization, and the static
 * handleActivityResult passes activity results to whichever handler is current. The handler is
 * static and shared, so calling release on any instance affects every caller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbLoginer {
    private boolean mIsInited = false;
    /**
     * Static so that handleActivityResult, which has no instance, can reach it; it is created from
     * the activity passed to the first initSdk call that finds it null.
     */
    private static SsoHandler mSsoHandler;
    private static WbLoginer mInstance = null;

    private WbLoginer(Activity act) {

    }
    
    public static WbLoginer recreate(Activity act) {
        if(mInstance != null) {
            mInstance.release(act);
        }
        mInstance = new WbLoginer(act);
        mInstance.initSdk(act);
        return mInstance;
    }
    
    /**
     * Gives the same result as getOrCreate: the existing instance is returned, and act is used
     * only when no instance exists.
     */
    public static WbLoginer obtain(Activity act) {
        if (mInstance == null) {
            return getOrCreate(act);
        } else {
            return mInstance;
        }
    }
    
    public static WbLoginer getOrCreate(Activity act) {
        if (mInstance == null) {
            recreate(act);
        }
        return mInstance;
    }

    private boolean initSdk(Activity act) {
        CommonLog.debug("WBLoginer", "WBLoginer init() start");
        CommonLog.debug("WBLoginer", "WBLoginer init() mIsInited=" + mIsInited);
        
        // Once initialised, later calls return early even if a different activity is passed, so
        // the handler keeps the activity it was built with.
        if (mIsInited == true) {
            return mIsInited;
        }
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(act);
        }
        if (mSsoHandler != null)
            mIsInited = true;
        return mIsInited;
    }

    public void release(Activity act) {
        if (!mIsInited)
            return;

        // Clearing both means the next isAvailable or sendLogin builds a fresh SsoHandler from the
        // activity given at that point.
        mIsInited = false;
        mSsoHandler = null;
    }

    public boolean isAvailable(Activity act) {
        boolean success = initSdk(act);
        if (!success)
            return false;

        return mSsoHandler != null;
    }

    public boolean sendLogin(Activity act, WbNewAuthListener wbNewAuthListener) {
        CommonLog.debug("WBLoginer", "WBLoginer sendWBLogin() start");
        if (!isAvailable(act)) {
            return false;
        }

        try {
            // Any throwable from authorize is logged and turned into false, which WbLoginLayer
            // reports as a parameter error with errno 0.
            mSsoHandler.authorize(wbNewAuthListener);
        } catch (Throwable throwable) {
            CommonLog.debug("WBLoginer", "WBLoginer sendWBLogin() e"+throwable.toString());
            return false;
        }
        return true;
    }
    
    public static void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        CommonLog.debug("WBLoginer", "WBLoginer onActivityResult() start");
        // Results that arrive after release find no handler and are dropped.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        CommonLog.debug("WBLoginer", "WBLoginer onActivityResult() end");
    }

}
