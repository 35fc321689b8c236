package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/** The task of function code 267. The first commit says nothing of what it does: it has no behaviour. */
public class Code267Task implements ModuleHandlers.ExecuteHandler {
	public Code267Task(Context context) {
	}
}
