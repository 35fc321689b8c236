package com.qihoo.gamecenter.sdk.common.report;

/** The stat events under this package's name: {@link com.qihoo.gamecenter.sdk.common.stats.ErrorReporter}. */
public class ErrorReporter extends com.qihoo.gamecenter.sdk.common.stats.ErrorReporter {
}
