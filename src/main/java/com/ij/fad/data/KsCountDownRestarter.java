package com.ij.fad.data;

/**
 * Starts a KS splash countdown one second after it shows, as KSSplashProxy.SplashView's own
 * countdown starter does.
 */
public final class KsCountDownRestarter implements Runnable {
    final KSSplashProxy.SplashView splashView;

    public KsCountDownRestarter(KSSplashProxy.SplashView splashView) {
        this.splashView = splashView;
    }

    @Override
    public final void run() {
        splashView.handler.removeCallbacks(splashView.countDownTask);
        splashView.handler.postDelayed(splashView.countDownTask, 1000L);
    }
}
