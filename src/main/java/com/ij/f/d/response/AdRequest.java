package com.ij.f.d.response;

/** A request in flight; once cancelled its listener hears nothing. */
public final class AdRequest {
    volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
