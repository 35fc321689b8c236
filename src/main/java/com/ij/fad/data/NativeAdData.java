/*
 * Holds one ad's display fields and implements the click and exposure callbacks of
 * FADNativeDataRef. A click opens a browser for clickType 1 or starts a download for clickType 0,
 * then reports event 4. Exposure reports event 3 at most once per instance.
 */
package com.ij.fad.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ij.common.AdReporter;
import com.ij.common.IntentLauncher;
import com.ij.f.d.ad.FADNativeDataRef;

import java.lang.ref.WeakReference;
import java.util.List;

public final class NativeAdData implements FADNativeDataRef {
    public String actionUrl;
    /**
     * 0 starts a download and 1 opens a browser; any other value opens nothing, but the click is
     * still reported.
     */
    public int clickType;
    public String code;
    public String desc;
    public String iconUrl;
    public String imgUrl;
    public List<String> imgList;
    public int actionType;
    public String title;
    /**
     * Guard so repeated onExposured calls report only once.
     */
    private boolean exposed;
    public WeakReference<Activity> activityRef;
    public String posId;

    @Override
    public final int getActionType() {
        return this.actionType;
    }

    @Override
    public final String getActionUrl() {
        return this.actionUrl;
    }

    @Override
    public final String getCode() {
        return this.code;
    }

    @Override
    public final String getDesc() {
        return this.desc;
    }

    @Override
    public final String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public final List<String> getImgList() {
        return this.imgList;
    }

    @Override
    public final String getImgUrl() {
        return this.imgUrl;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final int getType() {
        // Returns actionType, the same value as getActionType.
        return this.actionType;
    }

    @Override
    public final void onClicked(View view) {
        if (this.activityRef != null) {
            if (1 == this.clickType) {
                IntentLauncher.openBrowser(this.activityRef == null ? null : this.activityRef.get(), this.actionUrl);
            } else if (this.clickType == 0) {
                IntentLauncher.startDownloadService(this.activityRef == null ? null : this.activityRef.get(), this.actionUrl, this.title);
            }
        }

        AdReporter.report((String) null, this.posId, 4, 4);
    }

    @Override
    public final void onExposured(ViewGroup group) {
        if (!this.exposed) {
            this.exposed = true;
            AdReporter.report((String) null, this.posId, 3, 4);
        }
    }
}
