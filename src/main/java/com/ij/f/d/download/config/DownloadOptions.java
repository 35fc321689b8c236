package com.ij.f.d.download.config;

public final class DownloadOptions {
    /** connect and read timeout, ms */
    public int timeout = 15000;
    public int bufferSize = 8192;
    /** least ms between two progress reports */
    public long progressInterval = 300;
}
