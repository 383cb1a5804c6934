/*
 * Checks Android music playback against Robolectric's shadow MediaPlayer. setUp gives every track
 * the same media info and records each new player's shadow in players, so a test finds the player
 * for a Music by the order tracks were created. Each test loads music through NativeApp, plays it,
 * and lets the main looper run with idle so preparation finishes. It then asserts the player's
 * data source, state and volumes. tearDown resets the shadow's static state so the provider and
 * create listener of one test don't carry into the next.
 */
package com.ellelin.mobile.android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.sound.Music;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * Filled by the create listener in creation order: index 0 is the first player a test creates,
     * index 1 the second.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every track is a second long and prepares in 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.start();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    private static void idle() {
        // 50 ms of looper time is more than the 10 ms preparation delay set in setUp, so players
        // that were asked to play have started before the assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void anAssetTrackPlaysLoopedAtItsVolumeAndStops() {
        Music music = NativeApp.loadMusic("sounds/click.wav");
        music.setVolume(0.5f, 0.25f);
        music.playLooped();
        idle();

        ShadowMediaPlayer player = players.get(0);
        AndroidMusic.AndroidAssetMusic asset = (AndroidMusic.AndroidAssetMusic) music;
        // An asset track's data source is its asset file descriptor with start offset and length,
        // not a path as for file tracks.
        assertEquals(DataSource.toDataSource(asset.getFileDescriptor().getFileDescriptor(),
                asset.getFileDescriptor().getStartOffset(), asset.getFileDescriptor().getLength()),
                player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        assertEquals(0.25f, player.getRightVolume(), 0f);

        // Looping is done by hand: the end of the track starts it again.
        player.invokeCompletionListener();
        assertEquals(State.STARTED, player.getState());

        music.stop();
        music.destroy();
        // After destroy the player must be released (END) and the asset descriptor closed, which
        // the valid() check confirms.
        assertEquals(State.END, player.getState());
        assertFalse(asset.getFileDescriptor().getFileDescriptor().valid());
    }

    @Test
    public void aFileTrackPlaysOnceAndIsReleasedAtItsEnd() {
        String path = new File("/music/theme.ogg").getAbsolutePath();
        NativeApp.loadMusic(path).play();
        idle();

        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        // Unlike the looped asset track, a track played once is released as soon as it completes.
        player.invokeCompletionListener();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void stopOnAnOldHandleLeavesTheCurrentTrackPlaying() {
        Music old = NativeApp.loadMusic("sounds/click.wav");
        Music current = NativeApp.loadMusic(new File("/music/theme.ogg").getAbsolutePath());
        old.play();
        current.play();
        idle();

        // Load order fixes player order, so old owns players[0] and current players[1]; stopping
        // old must end only its own player.
        old.stop();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        current.stop();
        assertEquals(State.END, players.get(1).getState());
    }

    @Test
    public void aMissingAssetGivesMusicThatPlaysNothing() {
        Music missing = NativeApp.loadMusic("music/missing.ogg");
        missing.play();
        idle();

        // A missing asset gives a Music that is not an AndroidMusic, and no MediaPlayer is created
        // at all.
        assertFalse(missing instanceof AndroidMusic);
        assertTrue(players.isEmpty());
    }
}
