package com.qihoo.gamecenter.sdkdownload.utils;

/** The application context: the same as com.lanbevan.utils.AppContext. */
public class AppContext extends com.lanbevan.utils.AppContext {
}
