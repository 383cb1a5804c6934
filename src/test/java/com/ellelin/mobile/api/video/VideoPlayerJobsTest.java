/*
 * Drives full-screen video playback the way the engine does, against a MockWebServer bound to
 * 127.0.0.1. play() serializes the settings and calls the protocol, then builds by hand two
 * activities: the proxy activity the main activity started, and the FullScreenPlayer the proxy
 * starts for a result. returnResult() waits for the player to finish and feeds its result back to
 * the proxy. Each test then awaits the result line for ids 1 and 2; its first field is a
 * zero-padded code and its second is a quoted error name or null.
 */
package com.ellelin.mobile.api.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    private static final String RESULT = "AndroidVideoPlayerProtocol.VideoPlayerListener_onVideoResult(1, 2, ";
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;
    private VideoProxyActivity proxy;
    /**
     * The proxy's request to the player, kept so that the player's result can be routed back under
     * the same intent.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void start() throws IOException {
        main = Host.start();
        // Port 0 picks a free port, and play() builds the clip URL from the port chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** Plays as the engine does; the settings bytes: uri, source, autoClose, close and mute buttons. */
    private FullScreenPlayer play(Source source, boolean autoClose) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String uri = server.url("/clip").toString();
        // Two false booleans come before the length-prefixed uri; writeChars writes two bytes per
        // char, so the written length counts chars, not bytes.
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(uri.length());
        out.writeChars(uri);
        out.writeBoolean(false);
        out.writeInt(source.ordinal());
        out.writeBoolean(autoClose);
        // Close and mute buttons are always enabled here, so the tests can click them.
        out.writeBoolean(true);
        out.writeBoolean(true);
        AndroidVideoPlayerProtocol.play(AndroidVideoPlayerProtocol.link(), bytes.toByteArray(), 1, 2);
        Intent toProxy = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch started activities, so the proxy and the player are built
        // from the captured intents.
        proxy = Robolectric.buildActivity(VideoProxyActivity.class, toProxy).setup().get();
        started = shadowOf(proxy).getNextStartedActivityForResult();
        return Robolectric.buildActivity(FullScreenPlayer.class, started.intent).setup().get();
    }

    /** Waits (10 s at most) for the player to finish and hands its result to the proxy. */
    private void returnResult(FullScreenPlayer player) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit, and each round idles the main looper so that
        // posted callbacks run between sleeps.
        for (int i = 0; i < 500 && !player.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(player.isFinishing());
        // Delivers the player's result code and intent to the proxy as the system would, after
        // which the proxy must finish.
        shadowOf(proxy).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void aClipPlayedToItsEndIsOkAndARestoredProxyStartsNoSecondPlayer() throws Exception {
        server.enqueue(new MockResponse().setBody("clip"));
        FullScreenPlayer player = play(Source.SIMPLE, true);
        // A proxy rebuilt with a saved state bundle, as when the system recreates it, must not
        // launch a second FullScreenPlayer.
        VideoProxyActivity restored = Robolectric.buildActivity(VideoProxyActivity.class, proxy.getIntent()).setup(new Bundle()).get();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(restored).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(FullScreenPlayer.class.getName(), next.intent.getComponent().getClassName());
        }
        returnResult(player);
        // Played to its end with autoClose on, the result is code 0 with no error.
        Host.await(RESULT + "0000000000, null)");
        // Confirms that the player actually requested /clip from the server.
        assertEquals("/clip", server.takeRequest().getPath());
    }

    @Test
    public void closingWhileItLoadsIsAnAbortAndMuteTogglesTheIcon() throws Exception {
        // NO_RESPONSE leaves the request hanging, so the player is still loading when it is
        // closed.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        FullScreenPlayer player = play(Source.SIMPLE, false);
        Button mute = player.findViewById(R.id.toggle_sound_button);
        mute.performClick();
        assertEquals(R.drawable.ic_muted, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_unmuted, shadowOf(mute.getBackground()).getCreatedFromResId());
        // Closing while loading must produce code 1.
        player.findViewById(R.id.close_button).performClick();
        returnResult(player);
        Host.await(RESULT + "0000000001, null)");
    }

    @Test
    public void aClipThatCannotBeOpenedIsAnError() throws Exception {
        // A 404 response stops the HLS source from opening, giving code 2 with the error name in
        // the result.
        server.enqueue(new MockResponse().setResponseCode(404));
        returnResult(play(Source.HLS, true));
        Host.await(RESULT + "0000000002, \"ERROR_CODE_IO_BAD_HTTP_STATUS\")");
    }
}
