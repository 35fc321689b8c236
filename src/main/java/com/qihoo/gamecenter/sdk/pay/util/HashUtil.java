package com.qihoo.gamecenter.sdk.pay.util;

/** {@link com.qihoo.gamecenter.sdk.common.util.HashUtil} under this package's name. */
public class HashUtil extends com.qihoo.gamecenter.sdk.common.util.HashUtil {
}
