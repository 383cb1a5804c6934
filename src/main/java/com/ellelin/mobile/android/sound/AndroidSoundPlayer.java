/*
 * Loads and plays short sound effects through one SoundPool limited to 32 streams. loadSound
 * returns an AndroidSound at once under a new alias mapped to -1, while a background task opens
 * the file or asset and calls SoundPool.load. The load-complete listener then maps the alias to
 * the real sample id and closes any asset descriptor. mapping (alias to sample id), loadingSounds
 * (sample id to pending sound) and resources (sample id to open descriptor) carry this hand-off
 * between the loading thread and the listener.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sound.Sound;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidSoundPlayer {
    private final SoundPool soundPool;
    /**
     * With no core threads and a SynchronousQueue, each load runs at once on an idle or new
     * thread. Idle threads end after one second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            1L, TimeUnit.SECONDS,
            new SynchronousQueue<>());
    private final AssetManager assets;
    private final ConcurrentHashMap<Integer, AssetFileDescriptor> resources = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, Sound> loadingSounds = new ConcurrentHashMap<>(STREAMS);
    private final ConcurrentHashMap<Integer, Integer> mapping = new ConcurrentHashMap<>(STREAMS);
    private final static int STREAMS = 32;
    /**
     * Set by onSuspend and cleared by onResume. playSound reports 0 while it is set.
     */
    private boolean paused;
    private final Log log = AndroidLog.forClass(getClass());

    /**
     * Resolves a sample id to its alias. It first looks for an alias already mapped to that id,
     * then for a pending sound registered under it. It returns -1 if neither knows the id, and
     * updateSound ignores that value.
     */
    private int findAlias(int id) {
        for (Map.Entry<Integer, Integer> entry : mapping.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        for (Map.Entry<Integer, Sound> entry : loadingSounds.entrySet()) {
            if (entry.getKey() == id) {
                return ((AndroidSound) entry.getValue()).id;
            }
        }
        return -1;
    }

    /**
     * Returns one more than the largest alias in use, or 0 for an empty map; for aliases {0, 1, 4}
     * the result is 5. Once the highest alias is removed, its number can be issued again.
     */
    private int generateUniqueAlias() {
        int key = -1;

        for (Integer i : mapping.keySet()) {
            key = Math.max(i, key);
        }
        return ++key;
    }

    private boolean isValid(int aliasId) {
        // A sample that is still loading maps to -1 and does not count as valid, nor does an alias
        // already unloaded.
        Integer sampleId = mapping.get(aliasId);
        return sampleId != null && sampleId > 0;
    }

    /**
     * Closes and forgets the asset descriptor kept for a sample. File-path loads store none, so
     * for them this does nothing.
     */
    private void releaseResources(int id) {
        if (resources.containsKey(id)) {
            try {
                resources.get(id).close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                resources.remove(id);
            }
        }
    }

    /**
     * Moves a finished load from pending to mapped. A sample that is not pending, or that has no
     * alias, is left alone.
     */
    private void updateSound(int aliasId, int soundId) {
        if (!loadingSounds.containsKey(soundId) ||
                aliasId < 0) {
            return;
        }

        loadingSounds.remove(soundId);
        mapping.put(aliasId, soundId);
    }

    public AndroidSoundPlayer(AssetManager assets) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(STREAMS)
                .build();
        // Runs once per load with SoundPool's status, and the code treats 0 as success. On failure
        // the descriptor is still closed and the pending entry dropped, while the alias stays
        // mapped to -1.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                int alias;
                // Waits for a load task that has its sample id but has not recorded it yet.
                synchronized (loadingSounds) {
                    alias = findAlias(sampleId);
                }

                if (status == 0) {
                    updateSound(alias, sampleId);
                    releaseResources(sampleId);
                    log.debug("Sound (alias = {}, sampleId = {}) has been loaded successfully",
                            alias, sampleId);
                } else {
                    log.debug("Sound (alias = {}, sampleId = {}) load failed with status = {}",
                            alias, sampleId, status);
                    releaseResources(sampleId);
                    loadingSounds.remove(sampleId);
                }
            }
        });
        this.assets = assets;
    }

    public Sound loadSound(String path) {
        // The alias is mapped to -1 before the task runs, so a second loadSound sees it in use and
        // generates a different alias.
        int aliasId = generateUniqueAlias();
        AndroidSound sound = new AndroidSound(this, aliasId);
        mapping.put(aliasId, -1);
        Runnable task;
        if (new File(path).isAbsolute()) {
            // A failed load is logged and nothing is registered as pending, so the alias stays
            // mapped to -1.
            task = () -> {
                try {
                    synchronized (loadingSounds) {
                        int sampleId = soundPool.load(path, 1);
                        loadingSounds.put(sampleId, sound);
                    }
                    log.debug("Sound map {} ~> {}", path, sound.id);
                } catch (Throwable e) {
                    log.error("SoundPool#load failed", e);
                }
            };
        } else {
            task = () -> {
                try {
                    // The asset is opened on the worker thread. If openFd throws, nothing is
                    // pending and the alias stays at -1.
                    AssetFileDescriptor assetFileDescriptor = assets.openFd(path);
                    synchronized (loadingSounds) {
                        int id = soundPool.load(assetFileDescriptor, 1);
                        resources.put(id, assetFileDescriptor);
                        loadingSounds.put(id, sound);
                    }
                    log.debug("Sound map {} ~> {}", path, sound.id);
                } catch (IOException e) {
                    log.error("SoundPool#load failed", e);
                }
            };
        }
        executor.execute(task);
        return sound;
    }

    public void onPause() {
        log.debug("pause");
    }

    public void onResume() {
        log.debug("resume");
        paused = false;
        // Resumes the streams that autoPause paused in onSuspend; onPause and onUnpause only log.
        soundPool.autoResume();
    }

    public void onSuspend() {
        log.debug("suspend");
        soundPool.autoPause();
        paused = true;
    }

    public void onUnpause() {
        log.debug("unpause");
    }

    int playSound(int aliasId, int priority, int loops) {
        // Plays at full volume on both channels.
        return playSound(aliasId, priority, loops, 1f, 1f);
    }

    public void setPriority(int id, int priority) {
        soundPool.setPriority(id, priority);
    }

    public void setVolume(int id, float left, float right) {
        soundPool.setVolume(id, left, right);
    }

    public void stop(int id) {
        try {
            log.debug("stop {}", id);
            soundPool.stop(id);
        } catch (Exception e) {
        }
    }

    void unloadSound(int id) {
        // A sound that is still loading is not unloaded here, and its alias still receives a
        // sample id later, which then stays loaded.
        if (!isValid(id)) {
            return;
        }
        soundPool.unload(mapping.get(id));
        mapping.remove(id);
    }

    /**
     * An alias with no mapping makes unboxing mapping.get throw; the error is logged and -1 is
     * returned. While paused, 0 is returned whatever play gave.
     */
    int playSound(int aliasId, int priority, int loops, float left, float right) {
        int id = -1;
        try {
            id = soundPool.play(mapping.get(aliasId), left, right, priority, loops, 1f);
            log.debug("playSound aliasId: {} -> sampleId: {}, repeats: {}", aliasId, id, loops);
        } catch (Exception e) {
            log.error("SoundPool#Play failed", e);
        }
        return paused ? 0 : id;
    }
}
