/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. The SDK's own full-screen ad page
 * (video, interaction ad), as a dialog: the ad's bar (a click on it is an ad click; it closes an
 * interaction ad) and a close button (before a video's end, a skip). A video plays for
 * {@link TTAdSdk#VIDEO_MILLIS}, then it is complete.
 */
package com.peldenex.sdk.abfcore;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AdPage {
    private boolean complete;

    /** A video page: show, bar click, skip, complete, close. */
    static void video(Activity activity, AdSlot slot, Runnable show, Runnable bar, Runnable skip,
                      Runnable complete, Runnable close) {
        new AdPage(activity, slot, true, show, bar, skip, complete, close);
    }

    /** An interaction ad's page: show, click, dismiss. */
    static void interaction(Activity activity, AdSlot slot, Runnable show, Runnable click, Runnable dismiss) {
        new AdPage(activity, slot, false, show, click, null, null, dismiss);
    }

    private AdPage(Activity activity, AdSlot slot, final boolean video, Runnable show, final Runnable barClick,
                   final Runnable skip, final Runnable onComplete, final Runnable close) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.DKGRAY);
        TextView closeButton = new TextView(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setOnClickListener(v -> {
            if (video && !complete) {
                skip.run();
            }
            dialog.dismiss();
        });
        TextView bar = new TextView(activity);
        bar.setText("广告 " + slot.codeId);
        bar.setTextColor(Color.WHITE);
        bar.setOnClickListener(v -> {
            barClick.run();
            if (!video) {
                dialog.dismiss();
            }
        });
        page.addView(closeButton);
        page.addView(bar);
        dialog.setContentView(page);
        dialog.setOnDismissListener(d -> {
            main.removeCallbacksAndMessages(null);
            close.run();
        });
        dialog.show();
        show.run();
        if (video) {
            main.postDelayed(() -> {
                complete = true;
                onComplete.run();
            }, TTAdSdk.VIDEO_MILLIS);
        }
    }
}
