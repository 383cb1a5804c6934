/*
 * Music handles given out by AndroidMusicPlayer, in two kinds: one naming an absolute file path
 * and one holding an opened asset descriptor. A handle does no playback itself. play, playLooped,
 * stop and setVolume forward to the shared player, which treats a handle as current by identity.
 * Each handle keeps its own left and right volume so the player can apply them to any MediaPlayer
 * it creates for that handle.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;

import com.ellelin.mobile.sound.Music;

abstract class AndroidMusic implements Music {
    protected final AndroidMusicPlayer androidMusicPlayer;
    protected float volumeRight = 1f;
    protected float volumeLeft = 1f;

    static class AndroidFileSystemMusic extends AndroidMusic {
        private final String absolutePath;

        public AndroidFileSystemMusic(AndroidMusicPlayer androidMusicPlayer, String absolutePath) {
            super(androidMusicPlayer);
            this.absolutePath = absolutePath;
        }

        public String getAbsolutePath() {
            return absolutePath;
        }

        @Override
        public void destroy() {
        }
    }

    static class AndroidAssetMusic extends AndroidMusic {
        private final AssetFileDescriptor fileDescriptor;

        public AndroidAssetMusic(AndroidMusicPlayer androidMusicPlayer, AssetFileDescriptor fileDescriptor) {
            super(androidMusicPlayer);
            this.fileDescriptor = fileDescriptor;
        }

        public AssetFileDescriptor getFileDescriptor() {
            return fileDescriptor;
        }

        @Override
        public void destroy() {
            try {
                fileDescriptor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Private, so the two nested classes are the only subclasses.
     */
    private AndroidMusic(AndroidMusicPlayer androidMusicPlayer) {
        this.androidMusicPlayer = androidMusicPlayer;
    }


    @Override
    public void play() {
        androidMusicPlayer.playMusic(this, false);
    }

    @Override
    public void playLooped() {
        androidMusicPlayer.playMusic(this, true);
    }

    @Override
    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        // The stored values take effect on the next play. The live player is changed only while
        // this handle is the current music, so adjusting an idle handle cannot alter another
        // track's volume.
        if (androidMusicPlayer.isPlaying(this)) {
            androidMusicPlayer.setVolume(left, right);
        }
    }

    @Override
    public void stop() {
        androidMusicPlayer.stopMusic(this);
    }
}
