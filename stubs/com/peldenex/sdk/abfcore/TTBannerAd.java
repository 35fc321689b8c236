/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. A template banner: a view with the slot's ad,
 * which reports its show once attached and its clicks.
 */
package com.peldenex.sdk.abfcore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class TTBannerAd {
    private final TextView view;
    private AdInteractionListener listener;
    private int slideIntervalTime;

    TTBannerAd(Context context, AdSlot slot) {
        view = new TextView(context);
        view.setText("广告 " + slot.codeId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 3);
            }
        });
        Shown.when(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, 3);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public View getBannerView() {
        return view;
    }

    public void setSlideIntervalTime(int millis) {
        slideIntervalTime = millis;
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }
}
