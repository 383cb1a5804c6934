// Stand-in for ExoPlayer 2's player. It plays nothing: prepare opens the media source's URI once
// through its data source (on a thread of its own) and then reports, on the thread that built the
// player, what a short clip would: ready, the first frame and ended (ended once it is set to play).
// A URI it cannot open is reported as a PlaybackException instead. After release nothing is
// reported.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private boolean ready;
    private boolean released;
    private float volume = 1f;
    private int mediaItemIndex;
    private long positionMs;

    @Override public void addListener(Listener listener) { listeners.add(listener); }

    @Override public void setVideoSurface(Surface surface) { }

    @Override public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        ready = false;
    }

    @Override public void setPlayWhenReady(boolean playWhenReady) {
        final boolean start = playWhenReady && !this.playWhenReady && ready;
        this.playWhenReady = playWhenReady;
        if (start) end();
    }

    @Override public float getVolume() { return volume; }

    @Override public void setVolume(float volume) { this.volume = volume; }

    @Override public int getCurrentMediaItemIndex() { return mediaItemIndex; }

    @Override public long getCurrentPosition() { return positionMs; }

    /**
     * Only records the two values for the getters; unlike ExoPlayer 2, the position never advances
     * with playback.
     */
    @Override public void seekTo(int mediaItemIndex, long positionMs) {
        this.mediaItemIndex = mediaItemIndex;
        this.positionMs = positionMs;
    }

    @Override public void prepare() {
        final BaseMediaSource source = (BaseMediaSource) mediaSource;
        new Thread(() -> {
            PlaybackException error = null;
            try {
                source.openSource();
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                error = new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
            } catch (IOException | RuntimeException e) {
                error = new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
            }
            final PlaybackException result = error;
            handler.post(() -> {
                if (released || source != mediaSource) return;
                if (result != null) {
                    for (Listener listener : listeners) listener.onPlayerError(result);
                    return;
                }
                ready = true;
                for (Listener listener : listeners) listener.onPlaybackStateChanged(STATE_READY);
                if (playWhenReady) end();
            });
        }).start();
    }

    private void end() {
        ready = false;
        for (Listener listener : listeners) listener.onRenderedFirstFrame();
        for (Listener listener : listeners) listener.onPlaybackStateChanged(STATE_ENDED);
    }

    /**
     * Also forgets the media source, unlike ExoPlayer 2, whose stop keeps it for a later prepare;
     * here a pending prepare result is dropped.
     */
    @Override public void stop() {
        ready = false;
        mediaSource = null;
    }

    @Override public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
