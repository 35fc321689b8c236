package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADListener;

public abstract class AInterstitial {
    protected Activity activity;
    protected boolean autoShow;
    protected ADListener listener;
    protected String target;
    protected ViewGroup container;
    protected boolean isReport;

    public abstract void loadAd();

    public abstract void show();

    public abstract void showAsPopupWindow();

    public abstract void closeAd();
}
