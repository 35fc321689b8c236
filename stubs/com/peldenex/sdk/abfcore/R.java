/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. Its resource ids, as the app's own R gives them.
 */
package com.peldenex.sdk.abfcore;

public final class R {
    public static final class string {
        public static final int app_name = com.jallenex.mmm.game.R.string.app_name;
    }
}
