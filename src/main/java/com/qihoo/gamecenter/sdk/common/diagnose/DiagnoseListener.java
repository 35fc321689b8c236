package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

public interface DiagnoseListener {
	void diagnose(Activity activity, DiagnoseNotice.Info info, DiagnoseCallback callback);
}
