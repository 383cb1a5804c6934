/*
 * Tracks whether the music stream volume is above zero and tells registered listeners only when
 * that on/off state flips. onReceive filters each broadcast through canHandleBroadcast, reads the
 * volume from the AudioManager that init stored, compares it with lastState and then notifies.
 * Until init has run, the volume always reads as off. Listeners sit in a copy-on-write list, so
 * adding or removing one never disturbs a notification pass already in progress.
 */
package com.ellelin.mobile.api.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link BroadcastReceiver} implementation to handle media volume changes. This implementation
 * can handle {@link #VOLUME_CHANGED_ACTION}, {@link Intent#ACTION_HEADSET_PLUG} and interruption
 * filter change broadcasts.
 */
public final class VolumeChangesBroadcastReceiver extends BroadcastReceiver {

    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    /**
     * Iteration in notifyListeners walks a snapshot, so a listener may remove itself from inside
     * its own callback.
     */
    private final List<MediaVolumeStateListener> listeners = new CopyOnWriteArrayList<>();
    private AudioManager audioManager = null;
    /**
     * Null until the first handled broadcast, so the first accepted broadcast always notifies,
     * whatever the volume.
     */
    private Boolean lastState = null;

    /**
     * Volume changes count only for the music stream; a missing stream extra falls back to -1 and
     * is rejected. Any headset plug or interruption filter change is accepted, because either can
     * change what the music stream volume reads.
     */
    private boolean canHandleBroadcast(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) &&
                intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) ==
                        AudioManager.STREAM_MUSIC) {
            return true;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return true;
        }
        return "android.app.action.INTERRUPTION_FILTER_CHANGED".equals(intent.getAction());
    }

    private void notifyListeners(boolean mediaVolumeOn) {
        for (MediaVolumeStateListener listener : listeners) {
            listener.onMediaVolumeStateChanged(mediaVolumeOn);
        }
    }

    public void addMediaVolumeStateListener(MediaVolumeStateListener listener) {
        listeners.add(listener);
    }

    public void init(@NonNull Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isMediaVolumeOn() {
        if (audioManager == null) return false;
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (canHandleBroadcast(intent)) {
            final boolean mediaVolumeOn = isMediaVolumeOn();
            // Example: lastState false, volume goes 0 to 5, mediaVolumeOn true, compareTo is
            // nonzero, so listeners hear true and it is stored; a later 5 to 7 change stays true
            // and notifies nobody.
            if (lastState == null || lastState.compareTo(mediaVolumeOn) != 0) {
                notifyListeners(mediaVolumeOn);
                lastState = mediaVolumeOn;
            }
        }
    }

    public void removeMediaVolumeStateListener(MediaVolumeStateListener listener) {
        listeners.remove(listener);
    }
}
