package com.qihoo.sdk.report.location;

import com.qihoo.qpush.report.IoLog;

/** This copy's name for IoLog.LocationInfo. */
public class LocationInfo extends IoLog.LocationInfo {
}
