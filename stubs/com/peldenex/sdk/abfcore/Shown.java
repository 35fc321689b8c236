/*
 * Stand-in for the TT ad network SDK (com.peldenex.sdk.abfcore), an outside ad service that cannot
 * be had here: only the members the com.calvoria.ij adapters call. Runs an ad's show callback once its view is on screen.
 */
package com.peldenex.sdk.abfcore;

import android.view.View;

final class Shown {
    private Shown() {
    }

    static void when(final View view, final Runnable show) {
        if (view.isAttachedToWindow()) {
            view.post(show);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                show.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
