/*
 * Restarts a splash view's countdown by dropping any pending countDownTask from its handler and
 * posting it again one second later.
 */
package com.ij.fad.data;

public final class CountDownRestarter implements Runnable {
    final FADSplashProxy.SplashView splashView;

    public CountDownRestarter(FADSplashProxy.SplashView splashView) {
        this.splashView = splashView;
    }

    public final void run() {
        splashView.handler.removeCallbacks(splashView.countDownTask);
        splashView.handler.postDelayed(splashView.countDownTask,
                1000);
    }
}
