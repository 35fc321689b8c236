package com.peldenex.sdk.abfcore.core.video.nativevideo;

public interface VideoAd {
    enum ControlOption {
        hideCloseBtn,
        alwayShowBackBtn,
        alwayShowMediaView,
        fixedSize,
        hideBackBtn,
        hideTopMoreBtn,
    }
}
