package com.ij.f.d.ad.down;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to a weakly held target, so a pending message
 * keeps no finished activity alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<IWeakHandleMsg> target;

    public WeakHandler(IWeakHandleMsg target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        IWeakHandleMsg t = target.get();
        if (t != null) {
            t.handleMsg(msg);
        }
    }

    public interface IWeakHandleMsg {
        void handleMsg(Message msg);
    }
}
