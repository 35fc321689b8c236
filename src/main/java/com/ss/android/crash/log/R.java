package com.ss.android.crash.log;

public final class R {

    public static final class string {
        /**
         * Application Name
         */
        public static int app_name = com.peldenex.sdk.abfcore.R.string.app_name;
    }
}
