package com.ij.common;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.ij.f.d.ad.widget.SafeTextureView;

import java.io.File;

/**
 * The VideoPlayer made by VideoPlayer.Factory: a MediaPlayer that draws on a texture view once
 * its surface exists. pause() and resume() are the caller's own, so they raise no events.
 */
final class MediaVideoPlayer implements VideoPlayer, TextureView.SurfaceTextureListener {
    private final MediaPlayer player = new MediaPlayer();
    private OnPlayerEventListener events;
    private PlayerListener listener;
    private boolean prepared;

    MediaVideoPlayer(SafeTextureView view) {
        if (view != null) {
            view.setSurfaceTextureListener(this);
            if (view.isAvailable()) {
                player.setSurface(new Surface(view.getSurfaceTexture()));
            }
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (events != null) {
                events.onPlayerReady();
            }
            mp.start();
            if (events != null) {
                events.onVideoPlayStart();
            }
            if (listener != null) {
                listener.onPlayerStarted(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (events != null) {
                events.onVideoPlayEnd();
            }
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (events != null) {
                events.onVideoPlayError(what, extra);
            }
            return listener != null && listener.onPlayerError(this, what, null);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (events != null) {
                events.onVideoSizeChanged(width, height);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) {
                listener.onBuffering(this, percent);
            }
        });
    }

    @Override
    public void play(String path) {
        try {
            prepared = false;
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            if (events != null) {
                events.onVideoPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            if (listener != null) {
                listener.onPlayerError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, e);
            }
        }
    }

    @Override
    public void play(File file) {
        play(file.getAbsolutePath());
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void stop() {
        if (prepared) {
            prepared = false;
            player.stop();
            if (events != null) {
                events.onVideoPlayStop();
            }
            if (listener != null) {
                listener.onPlayerStopped(this);
            }
        }
    }

    @Override
    public void release() {
        prepared = false;
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void setLooping(boolean loop) {
        player.setLooping(loop);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        float volume = enabled ? 1f : 0f;
        player.setVolume(volume, volume);
    }

    @Override
    public void seekTo(long position, MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
        player.seekTo((int) position);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setOnPlayerEventListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.events = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
