package com.qihoo.qpush.report.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners of connectivity changes and of the screen turning on. */
public class NetworkMonitor {
	/** Each listener takes the calls it needs: whether the network is up, and its category. */
	public abstract static class NetworkListener {
		public void onNetworkChanged(boolean networkAvailable, int networkClass) {
		}

		public void onConnectivityChanged(boolean networkAvailable, int networkClass) {
		}

		public void onScreenOn(boolean networkAvailable, int networkClass) {
		}

		public void onConnected(boolean mobile, int networkClass) {
		}

		public void onDisconnected(boolean mobile, int networkClass) {
		}

		public void onChanged(boolean mobile, int networkClass) {
		}
	}

	private static final List listeners = new CopyOnWriteArrayList();
	private static boolean receiverRegistered = false;

	public static void register(Context context, NetworkListener listener) {
		registerListener(context, listener);
	}

	public static synchronized void registerListener(Context context, NetworkListener listener) {
		listeners.add(listener);
		if (receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				notifyListeners(ctx, Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
			}
		}, filter);
		receiverRegistered = true;
	}

	private static void notifyListeners(Context context, boolean screenOn) {
		boolean available = CommonUtil.isNetworkAvailable(context);
		int category = CommonUtil.getNetworkCategory(context);
		boolean mobile = category != -101;
		for (Object o : listeners) {
			NetworkListener l = (NetworkListener) o;
			if (screenOn) {
				l.onScreenOn(available, category);
				continue;
			}
			l.onNetworkChanged(available, category);
			l.onConnectivityChanged(available, category);
			l.onChanged(mobile, category);
			if (available) {
				l.onConnected(mobile, category);
			} else {
				l.onDisconnected(mobile, category);
			}
		}
	}
}
