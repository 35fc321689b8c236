package com.calvoria.ij.h.ao;

import android.app.Activity;

import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;

import java.util.Date;

public abstract class ARewardNative extends ADShow.ADRewardNative {
    protected Activity activity;
    protected ADRewardListener listener;
    protected String target;
    protected boolean isReport;

    public abstract Date getExpireTimestamp();
}
