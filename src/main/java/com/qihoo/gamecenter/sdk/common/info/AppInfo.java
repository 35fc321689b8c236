package com.qihoo.gamecenter.sdk.common.info;

/** {@link com.qihoo.gamecenter.sdk.common.util.AppInfo} under this package's name. */
public class AppInfo extends com.qihoo.gamecenter.sdk.common.util.AppInfo {
}
