/*
 * Runnable that calls loadAd on the stored InterstitialTTAd when a Handler runs it.
 */
package com.calvoria.ij.banner;

final class ReloadAdTask implements Runnable {

    final InterstitialTTAd outer;

    ReloadAdTask(InterstitialTTAd interstitialTTAd) {
        outer = interstitialTTAd;
    }

    @Override
    public void run() {
        outer.loadAd();
    }
}
