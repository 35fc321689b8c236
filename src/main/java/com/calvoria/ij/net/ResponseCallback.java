/*
 * Receives a request's outcome. RequestTask calls one method per run.
 */
package com.calvoria.ij.net;

public interface ResponseCallback {
    void onComplete(HttpResponse2 response);
    void onError(Throwable e);
}
