package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.suspend.personal2.PersonalResult;

/** Gets the personal centre's profile, or its error code and message. */
public interface PersonalTaskCallback {
	void onResult(PersonalResult result);
}
