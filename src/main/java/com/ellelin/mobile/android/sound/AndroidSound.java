/*
 * A sound effect identified by an alias that AndroidSoundPlayer assigns in loadSound. Each play or
 * repeat call asks the player to start a new stream at priority 0 and wraps the returned stream id
 * in an AndroidPlayingSound. destroy unloads the alias. STUB is a variant whose methods do
 * nothing.
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sound.PlayingSound;
import com.ellelin.mobile.sound.Sound;

public class AndroidSound implements Sound {
    private final static Log LOG = AndroidLog.forClass(AndroidSound.class);

    /**
     * An alias rather than a SoundPool sample id. The player maps it to a sample id once loading
     * finishes, and its load listener reads this field to find the alias of a pending sound.
     */
    int id;
    private AndroidSoundPlayer androidSoundPlayer;

    AndroidSound(AndroidSoundPlayer androidSoundPlayer, int id) {
        this.androidSoundPlayer = androidSoundPlayer;
        this.id = id;
    }

    /**
     * Leaves the player null, which is why STUB overrides every method.
     */
    private AndroidSound() {
    }

    @Override
    public PlayingSound play() {
        LOG.debug("play");
        return new AndroidPlayingSound(androidSoundPlayer, this.androidSoundPlayer.playSound(id, 0, REPEAT_NEVER), this);
    }

    @Override
    public PlayingSound repeat(int times) {
        LOG.debug("play ({} times)", times);

        // times is passed unchanged as the SoundPool loop count.
        return new AndroidPlayingSound(androidSoundPlayer, this.androidSoundPlayer.playSound(id, 0, times), this);
    }

    @Override
    public PlayingSound repeat(int times, float left, float right) {
        LOG.debug("play ({} times) with volume", times);

        return new AndroidPlayingSound(androidSoundPlayer, this.androidSoundPlayer.playSound(id, 0, times, left, right), this);
    }

    @Override
    public PlayingSound play(float left, float right) {
        LOG.debug("play with volume");
        return new AndroidPlayingSound(androidSoundPlayer, this.androidSoundPlayer.playSound(id, 0, REPEAT_NEVER, left, right), this);
    }

    @Override
    public void destroy() {
        androidSoundPlayer.unloadSound(id);
    }

    /**
     * Returns one shared no-op PlayingSound from every play and repeat call and ignores destroy,
     * so it never touches its null player.
     */
    static AndroidSound STUB = new AndroidSound() {
        private PlayingSound sound = new PlayingSound() {
            @Override
            public void setPriority(int priority) {
            }

            @Override
            public void setVolume(float left, float right) {
            }

            @Override
            public void stop() {
            }
        };

        @Override
        public PlayingSound play() {
            return sound;
        }

        @Override
        public PlayingSound repeat(int times) {
            return sound;
        }

        @Override
        public PlayingSound repeat(int times, float left, float right) {
            return sound;
        }

        @Override
        public PlayingSound play(float left, float right) {
            return sound;
        }

        @Override
        public void destroy() {
        }
    };
}
