package com.ij.common;

import android.media.MediaPlayer;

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

    interface PlayerListener {
        void onCompletion(VideoPlayer player);

        void onPlayerStarted(VideoPlayer player);

        void onPlayerStopped(VideoPlayer player);

        void onBuffering(VideoPlayer player, int percent);

        boolean onPlayerError(VideoPlayer player, int errCode, Throwable error);
    }
}
