package com.qihoo.gamecenter.sdk.pay.paytype;

/** {@link com.qihoo.gamecenter.sdk.pay.util.PayLog} under this package's name. */
class PayLog extends com.qihoo.gamecenter.sdk.pay.util.PayLog {
}
