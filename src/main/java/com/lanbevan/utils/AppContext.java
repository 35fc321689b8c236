package com.lanbevan.utils;

import android.content.Context;

/** The application context, taken from the running process. */
public class AppContext {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.d("AppContext", "no application: " + e);
            return null;
        }
    }
}
