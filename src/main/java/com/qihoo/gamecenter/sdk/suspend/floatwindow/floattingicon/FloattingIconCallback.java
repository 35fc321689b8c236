package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.data.GameInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest.FloatingIconInfo;

import java.util.List;

/** What the floating icon tells its owner: the menu loaded, an icon event, a menu item clicked. */
public interface FloattingIconCallback {
	/** A menu entry: its text, the item it stands for, or the "more" entry. */
	class MenuData {
		public String text;
		public boolean isMore;
		public Object param;
	}

	default void onMenuConfReady(List items, GameInfo gameInfo, FloatingIconInfo floatInfo) {
	}

	/** 5: the icon was clicked, 1: the menu shows its items, 4: the "more" items show. */
	default void handleIconEvent(int eventType) {
	}

	default void onMenuItemClick(MenuData menuData) {
	}
}
