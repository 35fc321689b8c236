package com.ij.f.d.download.state;

public enum DownloadState {
    NEW, STARTED, STOPPED, SUCCEED, FAILED, INSTALLED, UNKNOWN
}
