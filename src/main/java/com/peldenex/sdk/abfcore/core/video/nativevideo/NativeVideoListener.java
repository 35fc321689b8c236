package com.peldenex.sdk.abfcore.core.video.nativevideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

public interface NativeVideoListener {

    // 播放状态变化
    void onStateChanged(VideoAd ad, int state);
    void onPlayModeChanged(VideoAd ad, int playMode, boolean fullScreen);

    void onTextureAvailable(VideoAd ad, SurfaceTexture surfaceTexture);

    void onSurfaceCreated(VideoAd ad, SurfaceHolder surfaceHolder);
    void onSurfaceChanged(VideoAd ad, SurfaceHolder surfaceHolder, int format, int width, int height);

    void onViewAttached(VideoAd ad, View view);

    // 播放器可见性变化
    void onViewVisibilityChanged(VideoAd ad, View view, boolean isInViewport, boolean playing);

    // 播放异常
    void onErrorCode(VideoAd ad, int errorCode);

    void onTextureDestroyed(VideoAd ad, SurfaceTexture surfaceTexture);

    void onSurfaceDestroyed(VideoAd ad, SurfaceHolder surfaceHolder);

    void onViewDetached(VideoAd ad, View view);

    void onViewClicked(VideoAd ad, View parentView);

    void onViewTouched(VideoAd ad, View clickedView);

    void onViewReleased(VideoAd ad, View releasedView);

    void onRelease();

    void onViewShown(VideoAd ad, View view);
}
