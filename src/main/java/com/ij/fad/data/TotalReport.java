package com.ij.fad.data;

/** One usage report: type 0 load, 1 loaded, 2 error, 3 exposure, 4 click; level: the platform (4 FAD, 5 KS). */
public class TotalReport {
    public String mediaCode;
    public String packageName;
    public int type;
    public String message;
    public String serialNo;
    public int level;
    public ReportData reportData;
}
