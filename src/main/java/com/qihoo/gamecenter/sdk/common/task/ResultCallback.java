/*
 * Receives a task's raw reply string along with a Context.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

public abstract class ResultCallback {
	public abstract void onResult(String result, Context context);
}
