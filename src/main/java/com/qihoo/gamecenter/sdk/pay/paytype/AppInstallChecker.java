package com.qihoo.gamecenter.sdk.pay.paytype;

/** {@link com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker} under this package's name. */
class AppInstallChecker extends com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker {
}
