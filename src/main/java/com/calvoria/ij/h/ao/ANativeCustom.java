/*
 * Holds shared settings for a custom native ad: whether it can close, how many to preload, window
 * mode, size, margins, host activity, container and listener. setVisible, destroy and loadAd have
 * empty bodies for subclasses to override.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADNativeCustomListener;

public class ANativeCustom {
    //是否可以关闭，默认都能关闭
    protected boolean canClosed = true;
    //预加载条数
    protected int loadCount = 1;
    //是否是窗口形式的
    protected boolean isWindow;
    protected String target = "GroupIndex";
    protected Activity activity;
    protected ViewGroup container;
    //加载广告位的的宽度
    protected int width;
    //加载广告位的得高度
    protected int height;
    protected int topMargin, leftMargin;
    protected boolean autoShow;
    //设置监听
    protected ADNativeCustomListener listener;

    public void setVisible(boolean show) {

    }

    public void destroy() {

    }

    public void loadAd(int width) {

    }
}
