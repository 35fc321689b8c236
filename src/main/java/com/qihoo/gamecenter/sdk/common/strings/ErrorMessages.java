package com.qihoo.gamecenter.sdk.common.strings;

/** {@link com.qihoo.gamecenter.sdk.common.res.ErrorMessages} under this package's name. */
public class ErrorMessages extends com.qihoo.gamecenter.sdk.common.res.ErrorMessages {
}
