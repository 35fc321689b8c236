package com.qihoo.gamecenter.sdk.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the listeners that want to hear when the SDK's state changes. */
public class StateManager {
	public interface StateListener {
		void onStateChanged();
	}

	private static final StateManager INSTANCE = new StateManager();
	private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();

	public static StateManager getInstance() {
		return INSTANCE;
	}

	public void addListener(StateListener listener) {
		listeners.add(listener);
	}
}
