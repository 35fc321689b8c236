package com.ij.fad.data;

/** The extra block of an error report. */
public class ReportData {
    public String mediaCode;
    public String channel;
    public String serialNo;
}
