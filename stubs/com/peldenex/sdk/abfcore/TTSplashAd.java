/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. A splash: a view with the slot's ad and the
 * SDK's skip button; once attached it reports its show and counts down 5 s to its time-over.
 */
package com.peldenex.sdk.abfcore;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTSplashAd {
    private final FrameLayout view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;

    TTSplashAd(Context context, AdSlot slot) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(context);
        ad.setText("广告 " + slot.codeId);
        ad.setTextColor(Color.BLACK);
        ad.setGravity(Gravity.CENTER);
        view.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, 3);
            }
        });
        skip.setOnClickListener(v -> {
            main.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        Shown.when(view, () -> {
            if (listener != null) {
                listener.onAdShow(view, 3);
            }
            main.postDelayed(() -> {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }, 5000);
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return 3;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }
}
