/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. A native ad made from the slot: title, text,
 * one large image (mode 3) of the accepted size, icon and logo. It reports its show once its view is
 * attached, and clicks on the views registered for them.
 */
package com.peldenex.sdk.abfcore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.util.Collections;
import java.util.List;

public final class TTNativeAd {
    private final AdSlot slot;
    private final int index;

    TTNativeAd(AdSlot slot, int index) {
        this.slot = slot;
        this.index = index;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    /** On the stand-in server (the system property "mmm.server"), which serves each a plain picture. */
    static String imageUrl(AdSlot slot, String name) {
        return System.getProperty("mmm.server", "http://localhost:8360") + "/tt/" + slot.codeId + "/" + name + "_" + slot.width + "x" + slot.height + ".png";
    }

    public String getTitle() {
        return "广告 " + slot.codeId + " #" + (index + 1);
    }

    public String getDescription() {
        return "广告位 " + slot.codeId + " 的第 " + (index + 1) + " 条广告";
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(imageUrl(slot, "image" + index)));
    }

    public TTImage getIcon() {
        return new TTImage(imageUrl(slot, "icon" + index));
    }

    public int getImageMode() {
        return 3;
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public int getInteractionType() {
        return 3;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public void registerViewForInteraction(final View container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View v : clickViews == null ? Collections.<View>emptyList() : clickViews) {
            v.setOnClickListener(view -> listener.onAdClicked(view, this));
        }
        for (View v : creativeViews == null ? Collections.<View>emptyList() : creativeViews) {
            v.setOnClickListener(view -> listener.onAdCreativeClick(view, this));
        }
        Shown.when(container, () -> listener.onAdShow(this));
    }
}
