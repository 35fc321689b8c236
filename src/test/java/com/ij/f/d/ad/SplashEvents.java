package com.ij.f.d.ad;

import java.util.ArrayList;
import java.util.List;

/** Records a splash's callbacks in order. */
class SplashEvents implements FADSplashLisener {
    final List<String> events = new ArrayList<>();

    @Override
    public void onADLoaded() {
        events.add("loaded");
    }

    @Override
    public void onADError(FADError error) {
        events.add("error " + error.getErrorMsg());
    }

    @Override
    public void onAdShow() {
        events.add("show");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdSkip() {
        events.add("skip");
    }

    @Override
    public void onAdTimeOver() {
        events.add("timeOver");
    }
}
