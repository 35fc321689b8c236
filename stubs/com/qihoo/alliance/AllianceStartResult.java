package com.qihoo.alliance;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the alliance SDK: the allied apps a start found. */
public class AllianceStartResult {
	public List<AppInfo> appInfos = new ArrayList<AppInfo>();
}
