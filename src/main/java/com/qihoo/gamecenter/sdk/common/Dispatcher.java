package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/** Routes a function code: without UI through execute, inside the container activity through startOutSDK. */
public interface Dispatcher {
	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	void startOutSDK(ActivityHost host, int functionCode, Intent intent);
}
