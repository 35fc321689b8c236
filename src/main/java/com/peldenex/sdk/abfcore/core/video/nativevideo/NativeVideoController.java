package com.peldenex.sdk.abfcore.core.video.nativevideo;

import com.peldenex.sdk.abfcore.core.video.config.VideoConfig;

import java.util.List;
import java.util.Map;

public interface NativeVideoController {
    /** 播放进度监听。 */
    interface ProgressListener {
        void onBufferingStart();
        void onTimeUpdate(long position, int duration);
        void onBufferUpdate(long position, int duration);
        void onSeekComplete(long position, long error);
    }

    /** 播放状态监听。 */
    interface StateListener {
        void onCompleted();
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    /** 播放事件监听。 */
    interface PlaybackEventListener {
        void onProgressUpdate(long position, long duration);
        void onStart();
        void onPause();
        void onResume();
        void onComplete();
    }

    /** 全屏变化监听。 */
    void setFullscreenListener(FullscreenListener listener);
    /** 预加载视频。 */
    boolean prepare(String videoUrl, String cookie, int startTime, int endTime, List<String> urls, String referer, long timeout, boolean muted);
    /** 设置播放进度监听。 */
    void setProgressListener(ProgressListener listener);
    /** 设置播放状态监听。 */
    void setStateListener(StateListener listener);
    /** 开始播放。 */
    void resume();
    /** 设置视频扩展信息。 */
    void setExtras(Map<String, Object> extras);
    /** 设置是否自动播放。 */
    void setAutoPlay(boolean autoPlay);
    /** 设置播放起始时间。 */
    void setStartPosition(long position);
    /** 设置是否循环播放。 */
    void setLooping(boolean loop);
    /** 设置是否静音。 */
    void setMuted(boolean muted);
    /** 设置超时时间。 */
    void setTimeout(long timeout);
    /** 停止播放。 */
    void stop();
    /** 暂停播放。 */
    void pause();
    /** 跳转到指定时间。 */
    void seekTo(long position);
    /** 释放播放器资源。 */
    void release();
    /** 重置播放器到初始状态。 */
    void reset();

    /** 获取视频总时长。 */
    long getDuration();
    /** 获取已缓冲时长。 */
    long getBufferedDuration();
    /** 获取当前播放位置。 */
    long getCurrentPosition();
    /** 获取已播放时长。 */
    long getPlayedDuration();
    /** 获取当前播放状态。 */
    int getState();
    /** 获取已消耗时间。 */
    long getElapsedTime();

    /** 视频是否正在播放。 */
    boolean isPlaying();
    /** 视频是否播放完成。 */
    boolean isCompleted();
    /** 设置是否全屏。 */
    void setFullscreen(boolean fullscreen);
    /** 设置控制区是否可见。 */
    void setControlsVisible(boolean show);
    /** 获取播放器使用的视频配置。 */
    VideoConfig getVideoConfig();
    /** 获取视频详细信息。 */
    NativeVideoInfo getVideoInfo();
}
