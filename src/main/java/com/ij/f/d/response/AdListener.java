package com.ij.f.d.response;

/** Receives an ad request's answer on the main thread. */
public interface AdListener {
    void onResponse(Response2 response);

    void onFailure(Throwable throwable);
}
