package com.pelvavik.mmm;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Unity engine's player activity: the engine is a host program and is not
 * rebuilt here. It shows a plain placeholder view where the game would render.
 */
public class UnityPlayerActivity extends Activity {
	protected View mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new View(this);
		mUnityPlayer.setBackgroundColor(Color.rgb(0x22, 0x22, 0x44));
		setContentView(mUnityPlayer);
	}
}
