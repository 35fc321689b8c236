/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call.
 */
package com.peldenex.sdk.abfcore;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
