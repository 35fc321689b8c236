/*
 * Static lookup tables shared across the whole process tie a placement to its cached ad template
 * and its lifecycle callback, and hold download-status objects. They let separate parts of the ad
 * flow hand data to each other without passing references. Writers use the put methods and readers
 * fetch by the same key, so a lookup before any put returns null. Callback2 turns video events
 * into generic start, stop and pause calls.
 */
package com.ij.common;

import com.ij.f.d.ad.down.DownloadStsInterface;
import com.ij.f.d.data.response.AdTemplate;
import com.ij.f.d.data.response.SplashAdData;

import java.util.HashMap;
import java.util.Map;

public final class AdCache {
    private static Map<String, AdTemplate> adItems = new HashMap<>();
    private static Map<String, Callback2> callbacks = new HashMap<>();
    /**
     * Filled by putDownloadSts under an ad id, and read back by getDownloadSts from this same map,
     * so the lookup key must equal the one stored.
     */
    private static Map<String, DownloadStsInterface> downloadStsMap = new HashMap<>();

    public static AdTemplate getAdItem(String placementId) {
        return adItems.get(placementId);
    }

    /**
     * Returns the live map itself, so changes a caller makes show up in every later getAdItem.
     */
    public static Map<String, AdTemplate> getAdItems() {
        return adItems;
    }

    public static void putDownloadSts(String adId, DownloadStsInterface dsi) {
        downloadStsMap.put(adId, dsi);
    }

    public static void putCallback(String placementId, Callback2 callback) {
        callbacks.put(placementId, callback);
    }

    // Caches only the first template of the response.
    public static void putAdItem(String placementId, SplashAdData res) {
        // A second call for the same placement replaces the earlier template.
        adItems.put(placementId, res.impAdInfos.get(0));
    }

    public static Callback2 getCallback(String placementId) {
        return callbacks.get(placementId);
    }

    public static Map<String, DownloadStsInterface> getDownloadStsMap() {
        return downloadStsMap;
    }

    public static DownloadStsInterface getDownloadSts(String placementId) {
        return downloadStsMap.get(placementId);
    }

    public static abstract class Callback2 {
        public abstract void onStart();

        public abstract void onStop();

        public void onPause() {
        }

        public void onResume() {
        }

        /**
         * The video hooks forward to the generic ones, so a subclass that only overrides onStart,
         * onStop or onPause still sees video events; onVideoComplete does no such forwarding.
         */
        public void onVideoStart() {
            onStart();
        }

        public void onVideoStop() {
            onStop();
        }

        public void onVideoPause() {
            onPause();
        }

        public void onVideoComplete() {
        }

        /** The video was watched to its end. */
        public void onReward() {
        }

        /** The video page closed. */
        public void onClose() {
        }
    }

    /** The reward video's callback: the page's events plus the cached video. */
    public static abstract class Callback extends Callback2 {
        public void onVideoCached() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    }

    public @interface StatusCode {
        int TYPE_ONE = 1;
        int TYPE_TWO = 2;
        int TYPE_NONE = 0;
    }
}
