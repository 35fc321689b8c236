package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.ActivityHost;

/** The container activity's control ({@link com.qihoo.gamecenter.sdk.common.BaseActivityControl}) under the login part's name. */
public class BaseActivityControl extends com.qihoo.gamecenter.sdk.common.BaseActivityControl {
	public BaseActivityControl(ActivityHost activityHost) {
		super(activityHost);
	}
}
