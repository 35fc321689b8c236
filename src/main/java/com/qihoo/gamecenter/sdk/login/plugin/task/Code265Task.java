package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/** The task of function code 265. The first commit says nothing of what it does: it has no behaviour. */
public class Code265Task implements ModuleHandlers.ExecuteHandler {
	public Code265Task(Context context) {
	}
}
