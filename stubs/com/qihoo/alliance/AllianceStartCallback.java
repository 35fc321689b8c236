package com.qihoo.alliance;

/** Stand-in for the alliance SDK: told when the start is done. */
public interface AllianceStartCallback {
	void onStartSuccess(AllianceStartResult result);
}
