/*
 * Exercises the Android sound player through NativeApp against Robolectric's shadow SoundPool,
 * reading private fields by reflection to reach the player NativeApp holds, its SoundPool and its
 * map of loads in progress. Loading happens off the test thread, so the tests synchronise with it.
 * awaitLoad polls the load map, and complete retries notifyPathLoaded until the shadow knows the
 * path. Only after a load is reported done do the tests play, and they then assert on what the
 * shadow recorded.
 */
package com.ellelin.mobile.android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.sound.PlayingSound;
import com.ellelin.mobile.sound.Sound;
import com.welvarel.meq.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {

    /**
     * Reads a declared field of type, private ones included; owner null reads a static field, as
     * player() does for NativeApp.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static AndroidSoundPlayer player() throws Exception {
        return (AndroidSoundPlayer) field(null, NativeApp.class, "soundPlayer");
    }

    /**
     * Waits until the player's load task has handed the sample to SoundPool.
     */
    private static void awaitLoad(Map<?, ?> loading, int sampleId) throws InterruptedException {
        // Polls every 5 ms for up to 10 s; once the deadline passes without the sample id showing
        // up as a key, the assertion fails the test.
        for (long end = System.currentTimeMillis() + 10000; !loading.containsKey(sampleId); Thread.sleep(5)) {
            assertTrue("no load of sample " + sampleId, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void anAssetSoundLoadsThenPlaysRepeatsAndStops() throws Exception {
        Host.start();
        AndroidSoundPlayer player = player();
        SoundPool pool = (SoundPool) field(player, AndroidSoundPlayer.class, "soundPool");
        ShadowSoundPool shadow = shadowOf(pool);

        Sound sound = NativeApp.loadSound("sounds/click.wav");
        // SoundPool's file-descriptor load is native: on this host it answers sample id 0 and
        // reports no completion, so the test reports it as SoundPool would.
        awaitLoad((Map<?, ?>) field(player, AndroidSoundPlayer.class, "loadingSounds"), 0);
        ((SoundPool.OnLoadCompleteListener) field(shadow, ShadowSoundPool.class, "listener")).onLoadComplete(pool, 0, 0);

        PlayingSound playing = sound.play(0.5f, 0.25f);
        sound.repeat(2);
        playing.setVolume(0.1f, 0.2f);
        playing.stop();

        @SuppressWarnings("unchecked")
        List<ShadowSoundPool.Playback> played = (List<ShadowSoundPool.Playback>) field(shadow, ShadowSoundPool.class, "playedSounds");
        // The first play keeps the given volumes with no loop; the repeat(2) play is recorded at
        // full volume with loop count 2.
        assertEquals(new ShadowSoundPool.Playback(0, 0.5f, 0.25f, 0, 0, 1f), played.get(0));
        assertEquals(new ShadowSoundPool.Playback(0, 1f, 1f, 0, 2, 1f), played.get(1));
        // The handle returned by the first play must carry stream id 1.
        assertEquals(1, ((AndroidPlayingSound) playing).getStreamId());
    }

    /**
     * Reports a path's load the moment SoundPool has it, racing the player's record of it.
     */
    private static void complete(ShadowSoundPool shadow, String path, boolean success) {
        // notifyPathLoaded throws IllegalArgumentException until SoundPool has been asked to load
        // the path, so the loop spins until the load has got that far, then reports it at once.
        for (boolean loaded = false; !loaded; ) {
            try {
                shadow.notifyPathLoaded(path, success);
                loaded = true;
            } catch (IllegalArgumentException notYetLoading) {
                Thread.onSpinWait();
            }
        }
    }

    private static ShadowSoundPool shadowPool() throws Exception {
        return shadowOf((SoundPool) field(player(), AndroidSoundPlayer.class, "soundPool"));
    }

    @Test
    public void aSoundWhoseLoadCompletesAsSoonAsSoundPoolHasItStillPlays() throws Exception {
        Host.start();
        ShadowSoundPool shadow = shadowPool();
        // A thousand rounds give the completion many chances to arrive before the player has
        // recorded the load, which is the ordering this test guards.
        for (int i = 0; i < 1000; i++) {
            String path = new File("/sounds/race" + i + ".wav").getAbsolutePath();
            Sound sound = NativeApp.loadSound(path);
            complete(shadow, path, true);
            sound.play();
            assertTrue(path, shadow.wasPathPlayed(path));
        }
    }

    @Test
    public void aDestroyedOrFailedSoundDoesNotPlay() throws Exception {
        Host.start();
        ShadowSoundPool shadow = shadowPool();
        String gonePath = new File("/sounds/gone.wav").getAbsolutePath();
        String brokenPath = new File("/sounds/broken.wav").getAbsolutePath();
        Sound gone = NativeApp.loadSound(gonePath);
        Sound broken = NativeApp.loadSound(brokenPath);
        complete(shadow, gonePath, true);
        complete(shadow, brokenPath, false);

        // Destroying twice is part of the case; neither the destroyed sound nor the one whose load
        // failed may reach SoundPool's play.
        gone.destroy();
        gone.destroy();
        gone.play();
        broken.play();

        assertFalse(shadow.wasPathPlayed(gonePath));
        assertFalse(shadow.wasPathPlayed(brokenPath));
    }
}
