// Stand-in for ExoPlayer 2 (a renderer, not served here): the player interface with the members
// the project calls. ExoPlayerImpl is the one player; it plays nothing.
package com.google.android.exoplayer2;

import android.view.Surface;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(Listener listener);

    void setVideoSurface(Surface surface);

    void setPlayWhenReady(boolean playWhenReady);

    float getVolume();

    void setVolume(float volume);

    int getCurrentMediaItemIndex();

    long getCurrentPosition();

    void prepare();

    void seekTo(int mediaItemIndex, long positionMs);

    void stop();

    void release();

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onRenderedFirstFrame() {
        }
    }
}
