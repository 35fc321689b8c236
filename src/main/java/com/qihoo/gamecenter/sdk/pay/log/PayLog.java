package com.qihoo.gamecenter.sdk.pay.log;

/** {@link com.qihoo.gamecenter.sdk.pay.util.PayLog} under this package's name. */
public class PayLog extends com.qihoo.gamecenter.sdk.pay.util.PayLog {
    public static void log(String tag, Object... msg) {
        debug(tag, msg);
    }
}
