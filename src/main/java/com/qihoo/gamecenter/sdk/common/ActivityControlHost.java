package com.qihoo.gamecenter.sdk.common;

/** A container activity that shows a control and hands its result to the caller's callback. */
public interface ActivityControlHost {
	void setActivityControl(ActivityHost control);

	void execCallback(String json);
}
