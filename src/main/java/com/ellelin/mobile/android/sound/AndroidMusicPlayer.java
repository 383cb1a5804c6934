/*
 * Plays one music track at a time through a single MediaPlayer, which is created on start and
 * released on stop, completion or suspend. The current handle, the player and the flags looped,
 * playOnPrepared, playOnResume and suspended are shared state. The lifecycle methods and the
 * MediaPlayer callbacks are synchronized on this object. A start creates the player and prepares
 * it asynchronously, and onPrepared then begins playback. The lifecycle runs onSuspend, then
 * onResume, then onUnpause: suspend releases the player and remembers whether it existed, resume
 * only clears the suspended flag, and unpause restarts playback.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.ellelin.mobile.sound.Music;

import java.io.File;

public class AndroidMusicPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private final AssetManager assets;
    /**
     * Set when prepareAsync begins so that onPrepared starts playback. It is cleared once playback
     * starts, or by pause and stop.
     */
    private boolean playOnPrepared = false;
    private boolean looped;
    private MediaPlayer player;
    private boolean suspended = false;
    /**
     * Records that playback should restart on onUnpause. It is set by onSuspend when a player
     * existed, or by start while suspended.
     */
    private boolean playOnResume = false;
    private AndroidMusic music;

    /**
     * Returned from loadMusic when a path cannot be opened, so callers still get a handle whose
     * calls do nothing.
     */
    private static final Music STUB_MUSIC = new Music() {
        @Override
        public void play() {

        }

        @Override
        public void playLooped() {

        }

        @Override
        public void destroy() {

        }

        @Override
        public void setVolume(float left, float right) {

        }

        @Override
        public void stop() {

        }
    };

    public AndroidMusicPlayer(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * An absolute path is kept as a string and opened by MediaPlayer later. Any other path is
     * opened now as an asset, so a missing asset yields STUB_MUSIC here rather than a failure at
     * play time.
     */
    public Music loadMusic(String path) {
        try {
            File file = new File(path);
            if (file.isAbsolute()) {
                return new AndroidMusic.AndroidFileSystemMusic(this, path);
            }
            AssetFileDescriptor fileDescriptor = assets.openFd(path);
            return new AndroidMusic.AndroidAssetMusic(this, fileDescriptor);
        } catch (Exception e) {
            return STUB_MUSIC;
        }
    }

    /**
     * Builds a player for the current music, using the asset descriptor's offset and length or the
     * file path, and applies the handle's volume. Looping is left off because onCompletion
     * restarts looped tracks itself. Any failure releases the player, leaving it null.
     */
    private void createPlayer() {
        try {
            player = new MediaPlayer();
            if (music instanceof AndroidMusic.AndroidAssetMusic) {
                player.setDataSource(((AndroidMusic.AndroidAssetMusic) music).getFileDescriptor().getFileDescriptor(),
                        ((AndroidMusic.AndroidAssetMusic) music).getFileDescriptor().getStartOffset(),
                        ((AndroidMusic.AndroidAssetMusic) music).getFileDescriptor().getLength());
            } else {
                player.setDataSource(((AndroidMusic.AndroidFileSystemMusic) music).getAbsolutePath());
            }

            player.setVolume(music.volumeLeft, music.volumeRight);
            player.setLooping(false);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        } catch (Exception e) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer player) {
        if (suspended) {
            return;
        }
        if (looped) {
            try {
                if (this.player != null) {
                    this.player.start();
                } else {
                    start();
                }
            } catch (Exception e) {
            }
        } else {
            releasePlayer();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (looped) {
            releasePlayer();
            start();
        }
        return true;
    }

    /**
     * Pauses without releasing the player and clears both restart flags, so onUnpause resumes only
     * an existing player.
     */
    public synchronized void onPause() {
        try {
            playOnPrepared = false;
            playOnResume = false;
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer player) {
        try {
            if (playOnPrepared) {
                if (this.player != null) {
                    playOnPrepared = false;
                    // Rewinds so that a newly prepared player always begins from the start.
                    this.player.seekTo(0);
                    this.player.start();
                }
            }
        } catch (Exception e) {
        }
    }

    public synchronized void onResume() {
        try {
            if (suspended) {
                suspended = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A second suspend returns early so it cannot overwrite playOnResume with false once the
     * player is already gone.
     */
    public synchronized void onSuspend() {
        try {
            if (suspended) {
                return;
            }
            playOnResume = player != null;
            suspended = true;
            releasePlayer();
        } catch (Exception e) {
        }
    }

    /**
     * A live player that is not still waiting on preparation resumes where it stopped. Otherwise,
     * a restart recorded by onSuspend, or by start while suspended, builds a new player.
     */
    public synchronized void onUnpause() {
        try {
            if (!playOnPrepared && player != null) {
                player.start();
            } else if (playOnResume) {
                start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * While suspended, this only records that playback is wanted. Without a player it creates one
     * and waits for onPrepared; with one it rewinds and plays immediately.
     */
    private synchronized void start() {
        try {
            if (suspended) {
                playOnResume = true;
            } else if (player == null) {
                createPlayer();
                playOnPrepared = true;
                player.prepareAsync();
            } else {
                player.seekTo(0);
                player.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the current handle first, so isPlaying is false for every handle afterwards. While
     * suspended there is no player to release, so only the pending restart is cancelled.
     */
    private synchronized void stop() {
        try {
            music = null;
            if (suspended) {
                playOnResume = false;
            } else {
                if (player != null) {
                    releasePlayer();
                }
            }
            playOnPrepared = false;
        } catch (Exception e) {
        }
    }

    /**
     * Stops whatever was current, then makes this handle current and starts it. The volume call
     * reaches a player only if start created one.
     */
    synchronized void playMusic(AndroidMusic music, boolean looped) {
        stop();
        this.looped = looped;
        this.music = music;
        start();
        setVolume(music.volumeLeft, music.volumeRight);
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            try {
                player.setVolume(left, right);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the given handle only while it is the current music.
     */
    synchronized void stopMusic(AndroidMusic music) {
        if (isPlaying(music)) {
            stop();
        }
    }

    /**
     * Compares by identity against the current handle. It means current rather than audible: it
     * stays true during preparation and after a one-shot track has completed.
     */
    boolean isPlaying(AndroidMusic music) {
        return this.music == music;
    }
}
