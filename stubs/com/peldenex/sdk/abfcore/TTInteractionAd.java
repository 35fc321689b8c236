/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. An interaction (pop-up) ad on the SDK's page.
 */
package com.peldenex.sdk.abfcore;

import android.app.Activity;

public final class TTInteractionAd {
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTInteractionAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public int getInteractionType() {
        return 3;
    }

    public void showInteractionAd(Activity activity) {
        final AdInteractionListener l = listener;
        AdPage.interaction(activity, slot, l::onAdShow, l::onAdClicked, l::onAdDismiss);
    }
}
