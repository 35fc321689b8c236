package com.qihoo.gamecenter.sdk.suspend.util.http;

/** A request's listener: gets its result on the main thread. */
public abstract class BaseTask {
	protected abstract void onRequestFinished(TaskResult result);
}
