package com.peldenex.sdk.abfcore.core.video.nativevideo;

/**
 * 全屏变化监听。
 */
public interface FullscreenListener {
    /**
     * 全屏变化。
     * @param fullscreen 是否全屏
     */
    void onFullscreenChanged(boolean fullscreen);
}
