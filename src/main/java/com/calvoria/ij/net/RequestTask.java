/*
 * Runs an HttpRequest2 synchronously on AsyncTask's background thread and reports to a
 * ResponseCallback from onPostExecute on the main thread. When a callback is present, each run
 * calls exactly one of onComplete or onError.
 */
package com.calvoria.ij.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class RequestTask extends AsyncTask<Void,Void,HttpResponse2> {

    private HttpRequest2 request;
    private HttpURLConnection connection;
    private ResponseCallback callback;
    private Exception error;

    public RequestTask(HttpRequest2 request,HttpURLConnection connection,ResponseCallback callback){
        this.connection = connection;
        this.request = request;
        this.callback = callback;
    }


    /**
     * Only IOException is caught. It is stored in error for deliver, and the stored connection, if
     * one was passed in, is disconnected. A null request yields null with no error.
     */
    private HttpResponse2 doRequest(){
        try {
            return (null == request) ? null :request.executeSync();
        } catch (IOException e) {
            if(null != connection){
                connection.disconnect();
            }
            error = e;
        }
        return null;
    }

    private void deliver(HttpResponse2 response){
        super.onPostExecute(response);
        if(null == response){
            if(null != callback){
                // A null response with no recorded error, such as from a null request, is reported
                // as a generic exception.
                if(null != error){
                    callback.onError(error);
                }else
                    callback.onError(new Exception("UnKnown Exception"));
            }
        }else{
            if(null != callback){
                callback.onComplete(response);
            }
        }
    }

    @Override
    protected HttpResponse2 doInBackground(Void... voids) {
        return doRequest();
    }

    @Override
    protected void onPostExecute(HttpResponse2 httpResponse2) {
        deliver(httpResponse2);
    }
}
