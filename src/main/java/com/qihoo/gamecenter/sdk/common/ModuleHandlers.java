package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/** The handlers that the dispatchers pick by function code. */
public final class ModuleHandlers {
	private ModuleHandlers() {
	}

	/** Shows a function inside the container activity. */
	public interface LaunchHandler {
		void run(ActivityHost host, Intent intent);
	}

	public interface ActionHandler extends LaunchHandler {
	}

	/**
	 * Runs a function without UI. Its one job stands under the names its callers and implementers
	 * use: execute, dispatch, startShare and check each hand on to the next, so a handler overrides
	 * one of them and any call reaches it.
	 */
	public interface ExecuteHandler {
		default void execute(Context context, Intent intent, IDispatcherCallback callback) {
			dispatch(context, intent, callback);
		}

		default void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
			startShare(context, intent, callback);
		}

		default void startShare(Context context, Intent intent, IDispatcherCallback callback) {
			check(context, intent, callback);
		}

		default void check(Context context, Intent intent, IDispatcherCallback callback) {
		}
	}

	public interface Dispatcher extends ExecuteHandler {
	}
}
