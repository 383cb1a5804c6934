/*
 * Handle for one SoundPool stream, returned by AndroidSound's play and repeat methods. It keeps
 * the stream id that AndroidSoundPlayer.playSound returned and forwards priority, volume and stop
 * to the player by that id. Each call is logged with the stream id and the sound's alias.
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sound.PlayingSound;

class AndroidPlayingSound implements PlayingSound {
    private final static Log LOG = AndroidLog.forClass(AndroidPlayingSound.class);
    /**
     * Can be 0 while the player is paused, or -1 when play threw. Every call still forwards the id
     * unchanged.
     */
    private final int streamId;
    private AndroidSoundPlayer androidSoundPlayer;
    private final AndroidSound sound;

    public AndroidPlayingSound(AndroidSoundPlayer androidSoundPlayer, int id, AndroidSound sound) {
        this.androidSoundPlayer = androidSoundPlayer;
        this.streamId = id;
        this.sound = sound;
    }

    public int getStreamId() {
        return streamId;
    }

    @Override
    public void setPriority(int priority) {
        LOG.debug("stream " + streamId, "sound: {} setPriority: {}", sound.id, priority);
        androidSoundPlayer.setPriority(streamId, priority);
    }

    @Override
    public void setVolume(float left, float right) {
        LOG.debug("stream " + streamId, "sound: {} setVolume: {} (left), {} (right)", sound.id, left, right);
        androidSoundPlayer.setVolume(streamId, left, right);
    }

    @Override
    public void stop() {
        LOG.debug("stream " + streamId, "sound: {} stop", sound.id);
        androidSoundPlayer.stop(streamId);
    }
}
