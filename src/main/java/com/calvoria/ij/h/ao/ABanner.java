package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADListener;
import com.calvoria.ij.h.ADShow;

public abstract class ABanner extends ADShow.ADBanner {
    protected Activity activity;
    protected boolean autoShow;
    protected ADListener listener;
    protected String target;
    protected ViewGroup bannerContainer;
    protected View bannerView;
    protected int defaultHeight;
    //刷新间隔（秒），0不刷新
    protected int refresh;
    protected boolean isWindow;
    protected boolean showClose;
    protected boolean isReport;
    protected String defaultBgColor = "#00000000";
    //背景图的drawable名
    protected String defaultBgImage = "banner_bg";
    protected String titleColor = "#333333";
    protected String subtitleColor = "#666666";
    protected float titleFontSize = 15;
    protected float subtitleFontSize = 13;

    public abstract void setBackgroupColor(String color);

    public abstract void setVisible(boolean visible);

    public abstract void setTitleColor(String color);

    public abstract void setSubtitleColor(String color);

    public abstract void setTitleFontSize(float size);

    public abstract void setSubtitleFontSize(float size);
}
