package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;

public abstract class ASplash extends ADShow.ADSplash {
    protected Activity activity;
    protected ViewGroup adContainer;
    protected View skipContainer;
    protected String target;
    protected ADSplashListener listener;
    protected boolean isStretch;
}
