/*
 * Handles taps on the skip view: marks the owning proxy finished, removes the pending countdown
 * tick so no timeout follows, and tells the splash listener the ad was skipped.
 */
package com.ij.fad.data;

import android.view.View;

import com.ij.common.Logger;

final class SplashSkipListener implements View.OnClickListener {
    final FADSplashProxy.SplashView splashView;

    SplashSkipListener(FADSplashProxy.SplashView splashView) {
        this.splashView = splashView;
    }

    @Override
    public final void onClick(View v) {
        Logger.info(splashView.outer.tag, "splash click skip");
        FADSplashProxy.setFinished(splashView.outer,
                        true);
        if (splashView.handler != null) {
            splashView.handler.removeCallbacks(splashView.countDownTask);
        }
        if (null != splashView.listener) {
            splashView.listener.onAdSkip();
        }
    }

}
