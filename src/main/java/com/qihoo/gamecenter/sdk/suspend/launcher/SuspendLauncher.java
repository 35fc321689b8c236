package com.qihoo.gamecenter.sdk.suspend.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

/**
 * The floating icon's pages and stored flags: the forum link, the per-package "new message" flags
 * that the message broadcasts set, and the personal page, opened in the SDK's container activity
 * (function code 2081).
 */
public class SuspendLauncher {
	private static final String PREFS = "qihoo_suspend";

	public static void setBbsUrl(Context context, String url) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("bbs_url", url).apply();
	}

	// the "new message" flags of a package
	public static void setServiceMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "service_message", on); }
	public static void setNewMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "new_message", on); }
	public static void setFloatMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "float_message", on); }
	public static void setSystemMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "system_message", on); }
	public static void setPaySaleMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "paysale_message", on); }
	public static void setMyGiftMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "mygift_message", on); }
	public static void setMyGiftMoreMessage(Context context, String pkg, boolean on) { setFlag(context, pkg, "mygift_more_message", on); }

	public static void setWukongEnabled(Context context, boolean on) {
		setFlag(context, "", "wukong_enabled", on);
	}

	/**
	 * Opens the personal page of the game id in the container activity, in the screen's
	 * orientation. The flag's meaning is not given by its callers (both pass false).
	 */
	public static void launchPersonal(Context context, String id, boolean flag) throws RemoteException {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
		intent.putExtra("function_code", 2081);
		intent.putExtra("pkg_name", id);
		intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == 2);
		context.startActivity(intent);
	}

	/** The live room runs in the Wukong plugin, which the first commit does not hold: logged only. */
	public static void launchWukong(Context context, String id, boolean flag) {
		DebugLog.log("SuspendLauncher", "no Wukong plugin for room of " + id);
	}

	private static void setFlag(Context context, String pkg, String name, boolean on) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(pkg + "_" + name, on).apply();
	}
}
