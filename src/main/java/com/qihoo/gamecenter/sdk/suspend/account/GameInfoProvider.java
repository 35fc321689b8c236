package com.qihoo.gamecenter.sdk.suspend.account;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The installed game of a package, or null when it is not installed. */
public class GameInfoProvider {
	public static GameApp getGameApp(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			GameApp app = new GameApp();
			app.setPackageName(packageName);
			app.setAppName(String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager())));
			app.setVersionCode(info.versionCode);
			app.setVersionName(info.versionName);
			app.setSourceDir(info.applicationInfo.sourceDir);
			return app;
		} catch (Exception e) {
			return null;
		}
	}
}
