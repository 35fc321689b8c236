package com.calvoria.ij.h;

import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what an ad tells its caller, in order. */
public class AdEvents implements ADRewardListener, ADSplashListener, ADNativeCustomListener {
    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void onSuccess() {
        events.add("success");
    }

    @Override
    public void onError(ADError error) {
        events.add("error " + error.getErrorCode());
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    @Override
    public void onReward() {
        events.add("reward");
    }

    @Override
    public void onDismissed() {
        events.add("dismissed");
    }

    @Override
    public void onClicked() {
        events.add("clicked");
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onClose(int index, ViewGroup view) {
        events.add("close " + index);
    }
}
