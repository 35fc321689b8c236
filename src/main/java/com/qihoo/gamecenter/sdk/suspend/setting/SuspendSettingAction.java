package com.qihoo.gamecenter.sdk.suspend.setting;

import com.qihoo.gamecenter.sdk.support.activitycontrol.EmptyPageHandler;

/** The floating icon's setting page (function 2087): no behaviour in the first commit. */
public class SuspendSettingAction extends EmptyPageHandler {
}
