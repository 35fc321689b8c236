package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/**
 * The floating icon's personal page (function 2081, opened by SuspendLauncher.launchPersonal): no
 * behaviour in the first commit.
 */
public class SuspendPersonalAction extends EmptyPageHandler {
}
