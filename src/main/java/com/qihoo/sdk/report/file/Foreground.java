package com.qihoo.sdk.report.file;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells its listener when the app comes to the foreground (its first activity starts) and goes to
 * the background (its last started activity stops). The int is the number of started activities.
 */
public class Foreground {
	public interface Listener {
		void onStateChanged(boolean foreground, int lifeStage);

		void onForeground(boolean created, int lifeStage);

		void onBackground(boolean destroyed, int lifeStage);
	}

	public static void register(Context context, final Listener listener) {
		Context app = context.getApplicationContext();
		if (!(app instanceof Application)) {
			return;
		}
		((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			private int started = 0;
			private boolean created = false;

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				created = true;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				if (started++ == 0) {
					listener.onStateChanged(true, started);
					listener.onForeground(created, started);
				}
				created = false;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (--started == 0) {
					listener.onStateChanged(false, started);
					listener.onBackground(activity.isFinishing(), started);
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
