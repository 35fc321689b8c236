package com.qihoo.gamecenter.sdk.suspend.floatwindow.model;

import java.util.ArrayList;
import java.util.List;

/** The floating icon's settings from the server: its image and its info entries. */
public class FloatingIconInfo {
	public String iconUrl = "";
	public List infos = new ArrayList();
}
