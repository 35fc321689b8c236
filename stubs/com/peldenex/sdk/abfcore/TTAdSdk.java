/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. Loads answer on the main looper with
 * ads made from the slot asked for; the ads fire their callbacks as the SDK's would.
 */
package com.peldenex.sdk.abfcore;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TTAdSdk {
    /** Code ids that have no ad: their loads answer onError(20001). */
    public static final Set<String> EMPTY_SLOTS = ConcurrentHashMap.newKeySet();
    /** How long a video ad plays before it is complete. */
    public static long VIDEO_MILLIS = 15000;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
