package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloattingIconCallback;

/** A menu entry of the floating icon, under the menu's package. */
public class MenuData extends FloattingIconCallback.MenuData {
}
