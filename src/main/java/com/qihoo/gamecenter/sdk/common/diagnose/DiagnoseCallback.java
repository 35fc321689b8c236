package com.qihoo.gamecenter.sdk.common.diagnose;

public interface DiagnoseCallback {
}
