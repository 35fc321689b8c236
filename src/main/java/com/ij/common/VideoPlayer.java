/*
 * Declares the playback operations and event callbacks of a video player drawn on a texture view,
 * plus a factory that builds the MediaPlayer-based one. Callers register one of two listener types
 * to receive lifecycle and error events.
 */
package com.ij.common;

import android.media.MediaPlayer;

import com.ij.f.d.ad.widget.SafeTextureView;

import java.io.File;

public interface VideoPlayer {
    void play(String path);

    void play(File file);

    void pause();

    void resume();

    void stop();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void setLooping(boolean loop);

    void setAudioEnabled(boolean enabled);

    void seekTo(long position, MediaPlayer.OnSeekCompleteListener listener);

    int getVideoWidth();

    int getVideoHeight();

    void setOnPlayerEventListener(PlayerListener listener);

    /**
     * Both overloads take one argument of different interface types, so a call with a bare null
     * will not compile without a cast.
     */
    void setOnPlayerEventListener(OnPlayerEventListener listener);

    /** Makes the MediaPlayer-backed player that draws on a texture view. */
    abstract class Factory {
        /**
         * Factory declares no abstract method but is itself abstract, so callers must create it
         * through a subclass, for instance an anonymous one.
         */
        public VideoPlayer craeteVideoPlayer(SafeTextureView view) {
            return new MediaVideoPlayer(view);
        }
    }

    interface OnPlayerEventListener {
        void onPlayerReady();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayStop();

        void onVideoPlayEnd();

        void onVideoPlayError(int what, int extra);

        void onVideoSizeChanged(int width, int height);
    }

    interface PlayerListener {
        void onCompletion(VideoPlayer player);

        void onPlayerStarted(VideoPlayer player);

        void onPlayerStopped(VideoPlayer player);

        void onBuffering(VideoPlayer player, int percent);

        boolean onPlayerError(VideoPlayer player, int errCode, Throwable error);
    }
}
